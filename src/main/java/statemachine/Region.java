/*
 * Implements a region: a set of child states with at most one current state, moved by lists of
 * transactions. handleTransactions takes the first transaction. A transaction without a target
 * only runs its action. Otherwise processTransaction exits the current state, runs the action and
 * enters the child on the path to the target; if that child is not the target, the list is passed
 * down to it. Lists that cannot be finished are put in holdTransactionLists, and processHeld
 * replays at most one of them before letting the current state fire its own ready transitions.
 */
package statemachine;

import java.util.ArrayList;
import exceptions.StateMachineException;

/**
 * 独立領域を示す状態領域です。通常、共存領域に所属することで、共存領域に所属する1つ以上の状態領域を選択します。
 *
 */
public class Region {
	/**
	 * 選択状態です。未定義の状態は設定しません。
	 */
	protected BaseState currentState = null;
	/**
	 * アクティブ状態変数です。未定義の状態は設定しません。
	 */
	protected BaseState activeComposite = null;
	/**
	 * 親状態です。
	 */
	protected CompositeState owner;
	/**
	 * 自身に属する依存状態の配列です。
	 */
	ArrayList<BaseState> childStates = new ArrayList<BaseState>();
	/**
	 * 外部遷移状態の配列です。
	 */
	ArrayList<ExternalTransition> localTransitions = new ArrayList<ExternalTransition>();
	/**
	 * 状態履歴です。
	 */
	HistoryState history = null;
	/**
	 * 既定状態です。
	 */
	DefaultState defaultState = null;
	/**
	 * 終止状態の有無を示す値です。終止状態を保持する場合には、真です。
	 */
	boolean hasFinal = false;

	/**
	 * 共存状態から状態領域を構築します。
	 * 
	 * @param owner	共存状態
	 */
	public Region(CompositeState owner) {
		this.owner = owner;
		// The default state becomes the first child, so any later child is reached from it.
		this.defaultState = new DefaultState(this);
	}

	/**
	 * 遷移実行を実施します。アクションを実行し、状態遷移を行い、有効化された状態を返します。
	 * 
	 * @param trx	実行する遷移
	 * @return 有効化された状態。遷移先が自身の領域に含まれない場合はnull。
	 */
	private final BaseState processTransaction(Transaction trx) {
		// Maps a target anywhere below this region to the direct child on the path to it.
		BaseState state = findOwnState(trx.target);

		if (state != null) {
			// The action runs after the old state exits and before the new one enters; entering
			// from an empty region runs no action.
			if (this.currentState != null) {
				this.currentState.exit();
				trx.execute();
			}

			this.currentState = state;
			if (state instanceof CompositeState) {
				// Remembers the last composite entered; exit does not clear this field.
				this.activeComposite = state;
			}
			this.currentState.enter();
			return this.currentState;
		}
		return null;
	}

	/**
	 * 指定の状態を有効化します。状態領域の状態を変更し、アクションの実行は行いません。
	 * 
	 * @param state	状態を変更する対象となる状態
	 */
	private BaseState enterState(BaseState state) {
		// A transaction with no action and no guard, and no held-list handling.
		Transaction trx = new Transaction(this.currentState, state, null, null, null);
		return processTransaction(trx);
	}

	/**
	 * 指定の状態を有効化します。状態領域の状態を変更し、各種アクションを実行します。
	 * 
	 * @param state	状態を変更する対象となる状態
	 * @param holdTransactionLists	遷移転送処理
	 */
	private boolean enterStateWith(BaseState state, ArrayList<ArrayList<Transaction>> holdTransactionLists) {
		// Goes through handleTransactions so that nested defaults and held transactions are
		// processed.
		Transaction trx = new Transaction(this.currentState, state, null, null, null);
		ArrayList<Transaction> trxs = new ArrayList<Transaction>();
		trxs.add(trx);
		return handleTransactions(trxs, holdTransactionLists);
	}

	/**
	 * 指定の状態から親状態を辿り、自身の領域に直接属する状態を検索します。
	 * 
	 * @param state	検索を開始する状態
	 * @return	自身の領域に直接属する状態、見つからない場合はnull
	 */
	private BaseState findOwnState(BaseState state) {
		Region r;
		// Example: a target X in region R2, owned by composite C in this region: X.region is R2,
		// so the walk moves to C, whose region is this one, and returns C.
		while (state != null) {
			if (((r = state.region) == this)) {
				return state;
			} else {
				state = r.owner;
			}
		}
		return null;
	}

	/**
	 * 領域に待機されている遷移を実行します。
	 * 
	 * @param holdTransactionLists 遷移転送処理
	 */
	private final void processHeld(ArrayList<ArrayList<Transaction>> holdTransactionLists) {
		// More than one held list is treated as an error; a single list is removed and replayed
		// here.
		if (holdTransactionLists == null) {
			throw new StateMachineException("holdTransactionLists is null");
		}
		else if (holdTransactionLists.size() > 1) {
			throw new StateMachineException("StateMachine is illegal");
		}
		else if (holdTransactionLists.size() == 1) { // dispatch held list
			ArrayList<Transaction> trxs = holdTransactionLists.get(0);
			holdTransactionLists.clear();
			handleTransactions(trxs, holdTransactionLists);
		}

		// After the replay, the current state may fire its own ready transitions.
		if (this.currentState != null) {
			this.currentState.dispatchHeld(holdTransactionLists);
		}
	}

	/**
	 * 指定の状態が自身の領域に直接属するかどうかを示します。
	 *
	 * @param state	状態
	 * @return	直接属する状態である場合は真
	 */
	private final boolean isActiveIn(BaseState state) {
		if (state == null) {
			return false;
		}
		// True only for a direct child, not for a state nested deeper.
		return findOwnState(state) == state;
	}

	/**
	 * 状態を所有するステートマシーン要素を返します。
	 * 
	 * @return	ステートマシーン管理インスタンス
	 */
	protected StateMachine getOwnerContext() {
		return owner.getContext();
	}

	/**
	 * 現在の状態が無い場合、既定状態を有効化します。
	 *
	 * @param holdTransactions	保留状態
	 */
	protected final void dispatchHeld(ArrayList<ArrayList<Transaction>> holdTransactions) {
		// Acts only on an empty region, entering its default state.
		if (this.currentState == null) {
			BaseState state = defaultState;
			if (state != null) {
				enterStateWith(state, holdTransactions);
			}
		}
	}

	/**
	 * 指定の状態共存領域の設定に応じた状態共存領域の有効化を行います。
	 * 
	 * @param junction	状態の共存領域の設定状態
	 * @param holdTransactions	遷移転送処理
	 */
	protected final void dispatchFork(JunctionState junction, ArrayList<ArrayList<Transaction>> holdTransactions) {
		// The junction target must be a direct child so that currentState becomes that composite.
		enterState(junction._target); // Region.enterState
		currentState.dispatchSubStates(junction._states, holdTransactions);
		processHeld(holdTransactions); // Region.processHeld
	}

	/**
	 * 指定のイベントの状態領域の遷移を行います。
	 *
	 * @param eventHandler	処理対象のイベント
	 * @param holdTransactions	遷移転送処理
	 * @return	イベントの対象の有無
	 */
	protected final boolean handleEvent(Object eventHandler, ArrayList<ArrayList<Transaction>> holdTransactions) {
		// An empty region ignores events.
		if (this.currentState == null) {
			return false;
		}
		BaseState currentState = this.currentState;
		// Nested regions get the event first; only if none handles it does the current state offer
		// its own transitions.
		if (currentState.handleEvent(eventHandler, holdTransactions) == true) {
			processHeld(holdTransactions);
			return true;
		}
		ArrayList<Transaction> trxs = currentState.collectTransactionsFor(eventHandler);
		return handleTransactions(trxs, holdTransactions);
	}

	/**
	 * 指定の遷移配列に従い、状態領域の遷移を実行します。実行するアクションと、
	 * 遷移配列が指定の領域の状態を含まない場合は状態遷移を行いません。
	 * 
	 * @param trxs	遷移配列
	 * @param holdTransactionLists	遷移転送待ち配列
	 */
	protected final boolean handleTransactions(ArrayList<Transaction> trxs, ArrayList<ArrayList<Transaction>> holdTransactionLists) {
		// Returns true when the first transaction was executed, performed or held, and false for a
		// null or empty list.
		if ((trxs != null) && (trxs.size() != 0)) {
			Transaction trx = trxs.get(0);
			// A transaction without a target only runs its action and leaves the state unchanged.
			if (trx.target == null) {
				trx.execute();
				trxs.remove(0);
				return true;
			}

			BaseState state = processTransaction(trx);
			if (state != null) {
				state = this.currentState;
				// Target reached: a null list lets a composite enter its default states, and any
				// remaining transactions are held.
				if (state == trx.target) {
					state.handleTransactions(null, holdTransactionLists);
					trxs.remove(0);
					if (trxs.size() != 0) {
						holdTransactionLists.add(trxs);
					}
				} else {
					// The target lies deeper, so the child that was entered continues with the
					// same list.
					state.handleTransactions(trxs, holdTransactionLists);
				}
				processHeld(holdTransactionLists);
			} else {
				// The target is outside this region, so the whole list is held for the caller.
				holdTransactionLists.add(trxs);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 指定の状態が自身の領域、またはその下位の領域に属するかどうかを示します。
	 * 
	 * @param state	検索対象の状態
	 * @return 指定の状態が自身の領域、またはその下位の領域に属する場合は真、それ以外は偽。
	 */
	protected final boolean contains(BaseState state) {
		if (state == null) {
			return false;
		}
		return findOwnState(state) != null;
	}

	/**
	 * 現在の状態が無い場合に、自身の領域に直接属する指定の状態を有効化します。
	 * 
	 * @param state 有効化する状態
	 * @param holdTransactionLists	遷移転送状態
	 */
	protected final boolean enterSubState(BaseState state, ArrayList<ArrayList<Transaction>> holdTransactionLists) {
		// Only a direct child can be entered, and only into a region with no current state.
		if ((state == null) || !isActiveIn(state) || (currentState != null) || !isActiveIn(state)) {
			return false;
		}
		return enterStateWith(state, holdTransactionLists);
	}

	/**
	 * 最初の状態が追加された際に、関連する外部遷移の遷移先をその状態とします。
	 */
	final void fireInitialTransitions() {
		// Runs only while childStates has exactly one entry, pointing every ExternalTransition
		// registered so far at that entry.
		if (childStates.size() == 1)            // first added child
			for (ExternalTransition localTransition : localTransitions) {
				localTransition.addTransition(childStates.get(0), null, null);
			}
	}

	/**
	 * 状態領域が遷移可能かを示します。
	 *
	 * @return	遷移可否状態
	 */
	protected final boolean canExit() {
		if (this.currentState == null) {
			return true;
		}
		// A region with a final state can be left only once it is in a FinalState; otherwise the
		// current state decides.
		return (hasFinal) ? this.currentState instanceof FinalState : this.currentState.canExit();
	}

	/**
	 * 状態領域を有効化します。
	 */
	protected final void enter() {
		// Re-enters only the existing current state; an empty region stays empty.
		if (this.currentState != null) {
			this.currentState.enter();
		}
	}

	/**
	 * 状態領域の状態サブ状態を含む状態パスを返します。
	 *
	 * @return	状態パス
	 */
	public final String getActivePath() {
		if (this.childStates.size() == 0) {
			return "";
		}

		// Nested composites add their own paths, e.g. "[C[D]]".
		return (this.currentState == null) ? "" : "[" + this.currentState.getName() + "]";
	}

	/**
	 * 状態領域を無効化します。
	 */
	protected final void exit() {
		if (this.currentState != null) {
			this.currentState.exit();
			// Clearing this lets a later dispatchHeld enter the default state again.
			this.currentState = null;
		}
	}

	/**
	 * ステートマシンが起動中か返します。
	 *
	 * @return	機械状態の起動の有無
	 */
	protected synchronized  boolean  isRunning() {
		// Reports the machine's running flag, which both BaseState and the transition setters
		// check.
		return getOwnerContext().isRunning();
	}
}
