package statemachine;

import java.util.ArrayList;
import callback.Action;

/**
 * イベントなどをトリガーとしない遷移を表す、遷移状態の基底クラスです。
 * 遷移状態が有効になると、自身の遷移による遷移先状態の有効化を行います。
 * 
 * <Br>
 * 基本的に、この遷移状態は状態の一段階上に親状態を持っているため、通常、遷移はこの親状態からの遷移を示します。
 * <br>
 * 遷移状態以外に、特例的に初期遷移状態に対する遷移に関しては、自身を親状態としない状態からの遷移を追加できます。
 * <Br>
 * 遷移先状態の有効化に伴い、遷移状態自身は無効化されます。
 * 
 */
public abstract class TransitionState extends BaseState {
	/**
	 * 内部に持つ遷移保持オブジェクト
	 */
	private Transition transition;

	/**
	 * 親状態領域を指定して遷移状態を構築します。
	 * 
	 * @param parentRegion	状態遷移構造を保持する状態領域
	 * @param name					状態の名前
	 */
	protected TransitionState(Region parentRegion, String name) {
		// Only one transition is kept per transition state; a later addTransition call replaces
		// the earlier one.
		super(parentRegion, name);

	}

	/* (非 Javadoc)
	 * @see statemachine.BaseState#collectTransactions()
	 */
	@Override
	protected final ArrayList<Transaction> collectTransactions() {
		// Returns whatever the single stored transition yields; null means it does not fire.
		return transition.collectTransactions();
	}

	/* (非 Javadoc)
	 * @see statemachine.BaseState#dispatchHeld(java.util.ArrayList)
	 */
	@Override
	protected final void dispatchHeld(ArrayList<ArrayList<Transaction>> holdTransaction) {
		// Held dispatch fires the transition as soon as this state becomes current; a null list
		// leaves the region where it is.
		ArrayList<Transaction> list = transition.collectTransactions();
		if (list != null) {
			region.handleTransactions(list, holdTransaction);
		}
	}

	/**
	 * 遷移を追加します。遷移状態が有効化されると、遷移状態は自身の遷移処理を実行し、
	 * 即座に遷移先状態の有効化が提案されます。
	 * 
	 * @param nextState	遷移先の状態
	 * @param action			遷移時に実行する内容、あるいは遷移ガード
	 * @param name				遷移ループを除去するための識別名称
	 * @return	遷移オブジェクト
	 */
	public final Transition addTransition(BaseState nextState, Action action, String name) {
		if (nextState == null) {
			throw new IllegalArgumentException("setNullTransaction's argument is illegal");
		}

		StateMachine con = super.getContext(); // throw NullPointerExc
		// Transitions can be added only while the machine is not running.
		if (con.isRunning()) {
			throw new IllegalStateException("State Machine is active");
		}

		Transition trx = new Transition(this,  nextState, action, name);
		// Overwrites any earlier transition instead of appending.
		this.transition = trx;
		return trx;
	}

}
