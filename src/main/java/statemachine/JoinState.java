/*
 * Implements a join pseudo-state that produces transactions only for its key event, and only when
 * its entry transaction is ready and each composite in entryTransitions is current in its region.
 */
package statemachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import callback.Action;

/**
 * 状態の合流点をモデルする合流状態です。
 * 指定の共存状態が全ての状態領域を決定する状態にあることを条件に、単一の状態を有効化します。
 */
public final class JoinState extends BaseState {
	/**
	 * 状態合流状態の有効化の条件となるイベントキー
	 */
	private Object key = null;
	/**
	 * 共存状態とその遷移の組の配列
	 */
	private HashMap<CompositeState, Transition> entryTransitions;
	/**
	 * 状態の合流に伴う遷移
	 */
	private Transaction entryTransaction = null;

	/* (非 Javadoc)
	 * @see statemachine.BaseState#collectTransactionsFor(java.lang.Object)
	 */
	@Override
	protected final ArrayList<Transaction> collectTransactionsFor(Object eventHandler) {
		// Matches by reference identity, not equals.
		if (eventHandler == key) {
			boolean flg = true;
			Set<CompositeState> keys = entryTransitions.keySet();
			ArrayList<Transaction> transactions = entryTransaction.collectTransactions();
			if (transactions != null) {
				flg = true;
			} else flg = false;

			for (CompositeState key: keys) {
				// A missing entry transaction, or any composite that is not current, stops the
				// check.
				if ((flg == false) || (key.region.currentState != key)) {
					flg = false;
					break;
				} else flg = true;
			}

			if (flg == true) {
				// This extra transaction executes every composite's stored transition when its
				// action runs.
				Transaction trx = new Transaction(this, this, new Action() {
					@Override
					public void perform(Object eventData, Object... eventArgs) {
						for (CompositeState key: entryTransitions.keySet()) {
							entryTransitions.get(key).execute();
						}
					}
				}, null, null);
				// Placed first so that the join's action runs before the entry transaction's
				// steps.
				transactions.add(0, trx);
				return transactions;
			} 
		} 
		return null;
	}

	/**
	 * 状態結合を構築します。
	 */
	protected JoinState() {
		super(null,  null);
	}

}
