package statemachine;

/**
 * 状態遷移構造内部の遷移を表すローカル遷移状態です。
 */
public final class LocalTransition extends TransitionState {

	/**
	 * ローカル遷移を構築します。
	 * 
	 * @param parentRegion	状態遷移構造を保持する状態領域
	 * @param name				状態の名前
	 */
	public LocalTransition(Region parentRegion, String name) {
		// Unlike ExternalTransition, this gets no initial target until addTransition is called.
		super(parentRegion, name);
	}
}
