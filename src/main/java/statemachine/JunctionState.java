/*
 * Implements a junction pseudo-state: the region enters _target and then each listed state in its
 * sub-regions, and those states are given forward transitions through forwardTransition.
 */
package statemachine;

import java.util.ArrayList;
import callback.Action;

/**
 * 合流点をモデルする合流点状態です。
 * 複数の共存領域に対し、それぞれの初期状態から指定の状態を設定します。
 */
public final class JunctionState extends BaseState {
	/**
	 * 遷移先の状態
	 */
	protected CompositeState _target;
	/**
	 * 共存領域が保持する初期状態の配列
	 */
	protected ArrayList<BaseState> _states;

	/* (非 Javadoc)
	 * @see statemachine.BaseState#dispatchHeld(java.util.ArrayList)
	 */
	@Override
	protected final void dispatchHeld(ArrayList<ArrayList<Transaction>> holdTransactions) {
		// The region enters _target without any action, spreads _states over its regions, and then
		// processes held work.
		region.dispatchFork(this, holdTransactions);
	}

	/**
	 * 共存領域が保持する初期状態から指定の状態を設定します。
	 * 
	 * @param nextState	次状態
	 * @param action	共存領域の移動時に実行する行為
	 * @param na	共存領域の移動先を除去するための識別名称
	 */
	public final void forwardTransition(BaseState nextState, Action action, String na) {
		if (nextState == null) {
			throw new IllegalArgumentException("setTransactions's argument is illegal");
		}

		// Only the first state whose region contains nextState is changed, and each state in
		// _states is cast to ExternalTransition.
		for (BaseState st: _states) {
			if (st.region.contains(nextState) == true) {
				((ExternalTransition) st).addTransition(nextState, action,  na);
				return;
			}
		}
		// Thrown when none of the junction's states shares a region with nextState.
		throw new IllegalArgumentException("nextState is illegal");
	}

	/**
	 * 状態合流点状態を構築します。
	 */
	protected JunctionState() {
		super(null,  null);
	}
}
