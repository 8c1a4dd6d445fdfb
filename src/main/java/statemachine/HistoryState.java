/*
 * Defines the history pseudo-state; BaseState allows only one per region.
 */
package statemachine;

/**
 * 履歴状態を表す履歴疑似状態です。
 * 
 */
public class HistoryState extends BaseState {

	/**
	 * 履歴状態を構築します。
	 */
	protected HistoryState() {
		super(null,  null);
	}
}
