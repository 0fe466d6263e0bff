/*
 * Abstract callbacks only; subclasses keep any state that reset must clear.
 */
package melvovia.partner;

/**
 * What a bid handler does: hear that a partner's bid won, and forget it again.
 */
public abstract class BaseBid {

    public abstract void onPartnerBidWin(Bid winningBid);

    public abstract void reset();
}
