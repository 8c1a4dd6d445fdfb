package statemachine;

import java.util.ArrayList;

/**
 * 無操作状態を示します。
 */
public final class EmptyState extends TransactionState {
	/**
	 * 空状態を構築します。
	 * 
	 * @param parentRegion	状態遷移構造を保持する状態領域
	 * @param name				状態の名前
	 */
	public EmptyState(Region parentRegion, String name) {
		// Held dispatch does nothing here, so this state never follows its transactions on its
		// own.
		super(parentRegion, name);
	}

	/* (非 Javadoc)
	 * @see statemachine.TransactionState#dispatchHeld(java.util.ArrayList)
	 */
	@Override
	protected final void dispatchHeld(ArrayList<ArrayList<Transaction>> holdTransactions) {
	}
}
