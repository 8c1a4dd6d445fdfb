package statemachine;

import java.util.ArrayList;
import exceptions.StateMachineException;
import ble.ieee.DebugLog;
import ble.ieee.LogWriter;

/**
 * 有限状態機械の状態を示す基底状態クラスです。 State, TransitionState, CompositeState,
 * ConcurrentState, JunctionState, ChoiceState, HistoryState, JoinState, ForkState,
 * EmptyState, FinalState は全てこのクラスを継承しています。
 * 
 */
public abstract class BaseState {
	/**
	 * ステートマシーン管理インスタンス
	 */
	protected StateMachine context = null;
	/**
	 * この状態の有効化を含む領域
	 */
	protected Region region = null;
	/**
	 * 状態の表示名
	 */
	protected String name = null;

	/**
	 * 依存状態を構築します。
	 */
	protected BaseState(Region parentRegion, String name) {
		// A region is required, and states can be added only before the machine runs.
		if (parentRegion == null) {
			throw new NullPointerException("parentRegion is null.");
		} else if (parentRegion.isRunning()) {
			throw new IllegalStateException("State Machine is active");
		}

		this.name = name;
		this.region = parentRegion;
		// The context is taken from the region's owner once, at construction.
		this.context = parentRegion.getOwnerContext();
		// Marking hasFinal makes Region.canExit require the current state to be a FinalState.
		if (this instanceof FinalState) {
			parentRegion.hasFinal = true;
		} else if (this instanceof HistoryState) {
			// A region holds at most one history pseudo state; a second one throws.
			if (parentRegion.history != null) {
				throw new StateMachineException("State has already history pseudo state");
			}
			parentRegion.history = (HistoryState) this;
		} else if (this instanceof ExternalTransition) {
			// An external transition is registered and first targets childStates.get(0), which is
			// the region's DefaultState because the Region constructor adds it first.
			parentRegion.localTransitions.add((ExternalTransition) this);
			((ExternalTransition) this).addTransition(parentRegion.childStates.get(0), null, null);
		}

		// A size of 1 means only the DefaultState is present, so the first user-added state
		// becomes its initial target. addTransaction throws if the machine is running.
		if (parentRegion.childStates.size() == 1) {
			parentRegion.defaultState.addTransaction(null, this, null, null); // throw illegal state exception
		}
		// Added after the size check so that check sees the count before this state.
		parentRegion.childStates.add(this);
		// This acts only when this state is the region's first child.
		parentRegion.fireInitialTransitions();
	}

	/**
	 * リージョンの呼び出しに従い遷移を取得します。
	 * Stateの場合は、自身が保持する遷移の配列を返します。
	 * それ以外の状態では、状態の遷移更新に基づき、遷移パターンの決定を行い返します。
	 * 
	 * @return	実行遷移
	 */
	protected ArrayList<Transaction> collectTransactions() {
		// Null means no transition; Region.handleTransactions treats it as nothing to do.
		return null;
	}

	/**
	 * 指定のイベントに応じた遷移パターンの遷移の配列を返します。
	 * 
	 * @param eventData イベントデータ
	 * @return 遷移
	 */
	protected ArrayList<Transaction> collectTransactionsFor(Object eventData) {
		return null;
	}

	/**
	 * 保留遷移を除去、あるいは転送を確認し、自身の処理を行います。
	 *
	 * @param holdTransactions	転送状態
	 */
	protected void dispatchHeld(ArrayList<ArrayList<Transaction>> holdTransactions) {
		return;
	}

	/**
	 * 指定の状態を有効化します。
	 * 有効化された状態を含むリージョンの全ての状態に対し、状態有効化の蓄積を残し、
	 * 指定状態の有効化後の状態遷移を設定します。
	 *
	 * @param states	有効化する状態
	 * @param holdTransactions	遷移転送処理
	 */
	protected void dispatchSubStates(ArrayList<BaseState> states, ArrayList<ArrayList<Transaction>> holdTransactions) {
		return;
	}

	/**
	 * イベントを処理します。
	 *
	 * @param eventHandler	アーギュメントのイベントを識別する値
	 * @param holdTransactions	遷移転送処理
	 */
	protected boolean handleEvent(Object eventHandler, ArrayList<ArrayList<Transaction>> holdTransactions) {
		// Returning false makes Region fall back to collectTransactionsFor.
		return false;
	}

	/**
	 * 保留済みの状態遷移を自身の状態に適用します。
	 *
	 * @param transactions	保留状態配列
	 * @param holdTransactions	遷移保持配列
	 */
	protected void handleTransactions(ArrayList<Transaction> transactions, ArrayList<ArrayList<Transaction>> holdTransactions) {
		return;
	}

	/**
	 * 状態が遷移可能かどうかを示します。
	 *
	 * @return	遷移可否状態
	 */
	protected boolean canExit() {
		// Plain states never block leaving.
		return true;
	}

	/**
	 * 状態を有効化します。
	 */
	protected void enter() {
		LogWriter.logMessage("BaseState", DebugLog.LogKind.MESSAGE, name);
	}

	/**
	 * 状態を無効化します。
	 */
	protected void exit() {
		LogWriter.logMessage("BaseState", DebugLog.LogKind.MESSAGE, name);
	}

	/**
	 * ステートマシーン管理インスタンスを返します。
	 * 
	 * @return ステートマシーン管理インスタンス
	 */
	protected final StateMachine getContext() {
		return context;
	}

	/**
	 * 状態の名前を返します。
	 * 
	 * @return 状態の名前
	 */
	protected String getName() {
		return name;
	}
}
