/*
 * Callbacks that report when a login or a comment post starts, succeeds or fails.
 */
package com.pelrimex.jjnyheter;

public interface JJCommentPosterInterface {
	public void loginDidStart();
	public void loginSuccesful(String signature);
	public void loginFailed(String errorText);
	public void commentDidStartPosting();
	public void commentDidPost();
	public void commentDidFail(String errorText);
}
