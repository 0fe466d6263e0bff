// Stand-in for the PubMatic SDK's per-partner renderer maker: the renderer for a won bid.
package core;

import render.AdRenderer;

public interface BidSelector<T> {
    AdRenderer createRenderer(T bid);
}
