/*
 * Only the main background colour is kept, and an unset colour stays null. The Builder fills one
 * instance and build returns that same object. Builder calls made after build therefore still
 * change the style already handed out.
 */
package com.torvotia.general.ad;

import android.graphics.drawable.ColorDrawable;

/**
 * The style of a TemplateView (Google's native-templates sample, copied into apps).
 */
public class NativeTemplateStyle {
    private ColorDrawable mainBackgroundColor;

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {
        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable mainBackgroundColor) {
            styles.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
