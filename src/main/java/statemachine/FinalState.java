package statemachine;

/**
 * 終止状態をモデルする終止状態です。
 * 状態領域において終止状態が有効になると、状態領域に所属する共存状態は終了します。
 */
public final class FinalState extends BaseState {
	/**
	 * 終止状態を構築します。
	 * 
	 * @param parentRegion	状態遷移構造を保持する状態領域
	 * @param name				状態の名前
	 */	
	public FinalState(Region parentRegion, String name) {
		// Sets the region's hasFinal, so the region can exit only from a FinalState.
		super(parentRegion, name);
	}
}
