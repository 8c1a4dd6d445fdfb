/*
 * Defines a transition state that its region lists in localTransitions and whose transition points
 * at the region's first child.
 */
package statemachine;

/**
 * 通常の状態を使って、親の状態遷移構造から除外される遷移を表す外部遷移状態です。
 * 生成時に、状態領域の最初の状態への遷移が設定されます。
 * 
 */
public final class ExternalTransition extends TransitionState {
	/**
	 * 親状態領域を指定して遷移を構築します。
	 * 
	 * @param parentRegion	状態遷移構造を保持する状態領域
	 */
	protected ExternalTransition(Region parentRegion) {
		// Passes a null name; the base constructor registers it and adds the initial transition.
		super(parentRegion, null);
	}
}
