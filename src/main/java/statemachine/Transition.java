package statemachine;

import callback.Action;

/**
 * ガードを持たない遷移です。遷移状態と選択状態が保持します。
 */
public class Transition extends Transaction {
	protected Transition(BaseState source, BaseState target, Action action, String name) {
		super(source, target, action, null, name);
	}
}
