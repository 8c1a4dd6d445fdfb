package statemachine;

import java.util.ArrayList;
import callback.Action;
import callback.Guard;

/**
 * 状態間の遷移です。ガードが真（またはガード無し）のとき、遷移先へ至る遷移の列を返し、
 * 実行時にアクションを行います。
 */
public class Transaction {
	protected final BaseState source;
	protected final BaseState target;
	protected final Action action;
	protected final Guard guard;
	protected final String name;
	private Action next;

	protected Transaction(BaseState source, BaseState target, Action action, Guard guard, String name) {
		this.source = source;
		this.target = target;
		this.action = action;
		this.guard = guard;
		this.name = name;
	}

	/**
	 * ガードを評価し、この遷移から始まる遷移の列を返します。選択状態へ向かう遷移には、
	 * その選択状態が選んだ遷移が続きます。
	 *
	 * @return 遷移の列、ガードが偽の場合はnull
	 */
	protected ArrayList<Transaction> collectTransactions() {
		BaseState owner = (source != null) ? source : target;
		StateMachine mc = owner.getContext();
		if ((guard != null) && !guard.evaluate(mc.eventData, mc.eventArgs)) {
			return null;
		}
		ArrayList<Transaction> list = new ArrayList<Transaction>();
		list.add(this);
		if ((target instanceof ChoiceState) && (target != source)) {
			ArrayList<Transaction> next = target.collectTransactions();
			if (next == null) {
				return null;
			}
			list.addAll(next);
		}
		return list;
	}

	/**
	 * 遷移のアクションを実行します。
	 */
	protected void execute() {
		if (action != null) {
			StateMachine mc = ((source != null) ? source : target).getContext();
			action.perform(mc.eventData, mc.eventArgs);
		}
		if (next != null) {
			StateMachine mc = ((source != null) ? source : target).getContext();
			next.perform(mc.eventData, mc.eventArgs);
		}
	}

	/**
	 * Has next run right after this transition's own action, and returns this transition.
	 */
	public Transaction andThen(Action next) {
		this.next = next;
		return this;
	}
}
