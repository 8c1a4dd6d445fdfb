package statemachine;

import java.util.ArrayList;
import callback.Action;
import callback.Guard;

/**
 * 分岐、または、選択を表す選択状態です。
 */
public final class ChoiceState extends BaseState {
	Transition thenTransition = null;
	Transition elseTransition = null;
	Guard guard = null;

	/**
	 * 選択状態を構築します。
	 * 
	 * @param parentRegion	状態遷移構造を保持する状態領域
	 * @param name				状態の名前
	 */
	public ChoiceState (Region parentRegion, String name) {
		super(parentRegion, name);
	}

	/* (非 Javadoc)
	 * @see statemachine.BaseState#collectTransactions()
	 */
	@Override
	protected final ArrayList<Transaction> collectTransactions() {
		Guard g = guard;
		StateMachine mc = super.getContext();
		// The guard is evaluated against the context's current event data and arguments when
		// transitions are collected. True picks the then branch, false the else branch.
		Transaction t = (g.evaluate(mc.eventData, mc.eventArgs)) ? thenTransition : elseTransition;
		return t.collectTransactions();
	}

	/* (非 Javadoc)
	 * @see statemachine.BaseState#collectTransactionsFor(java.lang.Object)
	 */
	@Override
	protected final ArrayList<Transaction> collectTransactionsFor(Object eventHandler) {
		// The event handler is ignored; the decision is the same as in collectTransactions.
		Guard g = guard;
		StateMachine mc = super.getContext();
		Transaction t = (g.evaluate(mc.eventData, mc.eventArgs)) ? thenTransition : elseTransition;
		return t.collectTransactions();
	}

	/**
	 * 評価関数の結果により、遷移先の状態への遷移を決定します。状態が有効化されると即座に遷移状態を評価し、
	 * 遷移先の状態の有効化を提案します。
	 * 
	 * @param g					評価関数
	 * @param thenState	評価関数が真の場合の遷移の目標状態
	 * @param thenAction	評価関数が真の場合の遷移時に実行する行為
	 * @param thenName	評価関数が真の場合の遷移ループを除去するための識別名称
	 * @param elseState	評価関数が偽の場合の遷移の目標状態
	 * @param elseAction	評価関数が偽の場合の遷移時に実行する行為
	 * @param elseName	評価関数が偽の場合の遷移ループを除去するための識別名称
	 * @return	生成した評価関数が真の場合の遷移と評価関数が偽の場合の遷移の配列
	 */
	public final Transaction[] addGuardedTransitions(Guard g, BaseState thenState, Action thenAction, String thenName, 
			BaseState elseState, Action elseAction, String elseName) {
		// Both branches are required, so an evaluated choice always has a target.
		if ((thenState == null) || (elseState == null)) {
			throw new IllegalArgumentException("setTransaction's argument is illegal");
		}

		// Calling again replaces both transitions and the guard.
		this.thenTransition = new Transition(this, thenState, thenAction, thenName);
		this.elseTransition = new Transition(this, elseState, elseAction, elseName);
		this.guard = g;
		return new Transaction[] {thenTransition, elseTransition};
	}
}
