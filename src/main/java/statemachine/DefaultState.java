/*
 * Provides the nameless first child that every region creates; BaseState gives it a transaction to
 * the next child added, and dispatchHeld passes its ready transactions to the region to perform.
 */
package statemachine;

import java.util.ArrayList;

/**
 * デフォルト状態機械です。
 * 第一番目の状態は自動的に第一の状態として設定されます。ほかに状態が存在すると、遷移の設定はされません。
 * 
 */
public final class DefaultState extends TransactionState {
	/**
	 * デフォルト状態を構築します。
	 * @param region	状態領域
	 */
	protected DefaultState(Region region) {
		// Passes a null name, and since the region has no children yet this becomes its first
		// child.
		super(region, null);
	}

	/* (非 Javadoc)
	 * @see statemachine.TransactionState#dispatchHeld(java.util.ArrayList)
	 */
	@Override
	protected final void dispatchHeld(ArrayList<ArrayList<Transaction>> holdTransactions) {
		// When there is a ready transaction, the region moves from this state to its target.
		ArrayList<Transaction> list = super.collectTransactions();
		if (list != null) {
			region.handleTransactions(list, holdTransactions);
		}
	}
}
