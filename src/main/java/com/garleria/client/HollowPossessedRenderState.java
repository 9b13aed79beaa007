/*
 * Lets a render state carry a hollow-possessed flag through a getter and a setter.
 */
package com.garleria.client;

public interface HollowPossessedRenderState {

	boolean chroma$isHollowPossessed();

	void chroma$setHollowPossessed(boolean hollowPossessed);
}
