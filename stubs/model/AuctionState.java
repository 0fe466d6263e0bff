// Stand-in for the PubMatic SDK's auction result under its loader name: the same as auction.AuctionState.
package model;

public class AuctionState<T> extends auction.AuctionState<T> {
}
