/*
 * Abstract base with no members, tying app bid handlers to BaseBid.
 */
package app.melvovia.ad;

import melvovia.partner.BaseBid;

public abstract class BaseBidHandler extends BaseBid {

}
