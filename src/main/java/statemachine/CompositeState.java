/*
 * Implements a state that owns regions of sub-states plus entry, do and exit actions, keyed
 * transactions and delayed transitions. enter runs the entry actions, starts an ActionThread for
 * the do actions, enters each region and schedules delayed events last; exit undoes these in
 * reverse: it cancels delayed events, exits regions, cancels and joins the action thread, drops
 * the stop task, then runs the exit actions. The thread and canExit share actionStatus: exit is
 * refused while do actions still run, and a thread that finishes uncancelled posts stopRunnable so
 * the machine re-dispatches with a null event. collectTransactionsFor checks keyed transactions
 * first, then this state's own transactions (null event only), then joins.
 */
package statemachine;

import java.util.ArrayList;
import java.util.HashMap;
import ble.ieee.DebugLog;
import ble.ieee.LogWriter;
import results.ResultCode;
import callback.Action;
import callback.IntProvider;
import callback.TimedAction;
import callback.Guard;
import callback.ResultListener;

/**
 * 共存状態を表す状態領域です。複数の状態領域を合成することで、状態機械を生成できます。
 * 状態領域は単独では状態遷移を直接的に持つことはなく、直接遷移を持つ状態領域は存在しません。
 * インスタンスが行う状態遷移は、状態領域が含む状態遷移構造が持つ同等の状態遷移を行います。
 * 
 */
public class CompositeState extends TransactionState {
	/**
	 * addRegion gives each junction listed here a forward transition into every region added
	 * afterwards.
	 */
	private ArrayList<JunctionState> junctions = new ArrayList<JunctionState>();
	/**
	 * Joins are asked for transactions only after the keyed and own transactions yield nothing.
	 */
	ArrayList<JoinState> joins = new ArrayList<JoinState>();
	/**
	 * Keys are either event handler objects from addKeyedTransaction or the Transaction itself
	 * from addDelayedTransitionWith, so a delayed event that dispatches its transaction as the key
	 * finds it here.
	 */
	private HashMap<Object, Transaction> pendingTransactions = new HashMap<Object, Transaction>();
	protected ArrayList<Region> regions = new ArrayList<Region>();
	private ArrayList<Action> entryActions = new ArrayList<Action>();
	/**
	 * Run in list order on one ActionThread per entry.
	 */
	ArrayList<TimedAction> doActions = new ArrayList<TimedAction>();
	private ArrayList<Action> exitActions = new ArrayList<Action>();
	/**
	 * Scheduled as the last step of enter and cancelled as the first step of exit.
	 */
	private ArrayList<DelayedEvent> delayedEvents = new ArrayList<DelayedEvent>();

	/**
	 * 実行アクションのキャンセルフラグです。有効化の施行中に状態が無効化される場合には、
	 * キャンセル状態に移行します。
	 */
	TimedAction.Control  actionStatus = null;
	/**
	 * 行為の実行の待機スレッドです。行為の実行待機中に、状態が無効化される場合には、待機を終了します。
	 */
	private Thread	actionThread = null;

	/**
	 * 全ての実行アクションの完了後に、状態機械へイベントを通知するタスクです。
	 */
	Runnable stopRunnable = new Runnable() {
		@Override
		public final void run() {
			// A null event makes collectTransactionsFor return this state's own transactions, so
			// finishing the do actions can trigger them.
			context.dispatch(null);
		}
	};

	/**
	 * 実行アクションを行う処理スレッドです。
	 * 
	 */
	final static class ActionThread extends Thread {
		/**
		 * References are taken when the state is entered, so the actions receive that entry's
		 * event data.
		 */
		final CompositeState	st;
		final Object		eventData;
		final Object[]		eventArgs;
		/**
		 * アクションの実行を行うスレッドを作成します。
		 * 
		 * @param parent	スレッドの実行元状態
		 * @param name	スレッドに設定する名前
		 * @param event	実行時の引数
		 * @param args	実行時の引数
		 */
		ActionThread(CompositeState parent, String name, Object event, Object[] args) {
			super(name);
			st = parent;
			eventData = event;
			eventArgs = args;
		}
		/* (非 Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public final void  run() {
			// Cancellation is only checked between actions; an action that is running is never
			// interrupted by this loop.
			for (TimedAction act : st.doActions) {
				// Sets the Android priority of this thread before each action, so every action can
				// run at its own priority.
				android.os.Process.setThreadPriority(act.priority()); 	// before action
				try {
					// actionStatus is passed in so the action itself can poll for cancellation.
					act.run(st.actionStatus, eventData, eventArgs); 	// sync run
				} catch (Exception e) {
					// A failing action is logged and the loop moves on to the next action.
					LogWriter.logCall("State", "startDoAction", DebugLog.LogKind.MESSAGE, e, st.name);
				}
				if (st.actionStatus.isCancelled()) 												// after action
					break;
			}
			// An uncancelled status here means exit did not interrupt; cancelling it lets canExit
			// pass, and the stop task is posted to the handler so the dispatch runs there rather
			// than on this thread.
			if (!st.actionStatus.isCancelled()) {
				st.actionStatus.cancel();
				st.context.handler.post(st.stopRunnable); 							// post task
			}
		}
	};

	/**
	 * 共存状態を構築します。
	 * 
	 * @param parentRegion	状態遷移構造を保持する領域
	 * @param entryAction	状態有効化時に実行するアクション
	 * @param doAction		状態がアクティブになる際に実行するアクション
	 * @param exitAction	アクションが状態遷移時に実行するアクション
	 * @param name			状態の一意の名前
	 */
	public CompositeState(Region parentRegion, Action entryAction, TimedAction doAction, Action exitAction, String name) {
		// The base constructor registers this state in the parent region and rejects a region
		// whose machine is running.
		super(parentRegion, name);

		// Null actions are skipped; with no do action, enter starts no thread and actionStatus
		// stays null.
		if (entryAction != null) {
			this.entryActions.add(entryAction);
		}
		if (doAction != null) {
			this.doActions.add(doAction);
		}
		if (exitAction != null) {
			this.exitActions.add(exitAction);
		}
	}

	/* (非 Javadoc)
	 * @see statemachine.BaseState#collectTransactionsFor(java.lang.Object)
	 */
	@Override
	protected final ArrayList<Transaction> collectTransactionsFor(Object eventHandler) {
		// A keyed transaction for this exact event takes precedence over everything else.
		Transaction trx = pendingTransactions.get(eventHandler);
		if (trx != null) {
			return trx.collectTransactions();
		}

		// Own transactions come from TransactionState and are only produced while canExit is true.
		ArrayList<Transaction> list = collectTransactions();
		// Own transactions answer only a null event; for a non-null event with no keyed entry they
		// are ignored and the joins are asked instead.
		if ((eventHandler == null) && (list != null)) {
			return list;
		}

		for (JoinState join: joins) {
			list = join.collectTransactionsFor(eventHandler);
			if (list != null) {
				return list;
			}
		}
		// Null tells the region that this state has no transition for the event.
		return null;
	}

	/* (非 Javadoc)
	 * @see statemachine.TransactionState#dispatchHeld(java.util.ArrayList)
	 */
	@Override
	protected final void dispatchHeld(ArrayList<ArrayList<Transaction>> holdTransactions) {
		// Once held work settles, any ready own transaction is handed to the parent region so the
		// state can leave on its own.
		ArrayList<Transaction> list = super.collectTransactions();
		if (list != null) {
			// The parent region performs the move.
			region.handleTransactions(list, holdTransactions);
		}
	}

	/* (非 Javadoc)
	 * @see statemachine.BaseState#dispatchSubStates(java.util.ArrayList, java.util.ArrayList)
	 */
	@Override
	protected final void dispatchSubStates(ArrayList<BaseState> states, ArrayList<ArrayList<Transaction>> holdTransactions) {
		// A null list leaves every region unchanged, including those without a current state.
		if (states == null) {
			return;
		}
		// enterSubState only succeeds in the region that directly contains the state and has no
		// current state, so each listed state enters at most one region.
		for (Region region: regions) {
			boolean flg = false;
			for (BaseState state: states) {
				if ((region.enterSubState(state, holdTransactions) == true) || (flg == true)) {
					flg = true;
				}
			}

			// A region that took none of the listed states falls back to its default state.
			if (flg == false) {
				region.dispatchHeld(holdTransactions);
			}
		}
	}

	/* (非 Javadoc)
	 * @see statemachine.BaseState#handleEvent(java.lang.Object, java.util.ArrayList)
	 */
	@Override
	protected final boolean handleEvent(Object eventHandler, ArrayList<ArrayList<Transaction>> holdTransactions) {
		// Every region sees the event even after another one handled it, and the result is true if
		// any region handled it.
		boolean flg = false;
		for (Region region: regions) {
			// Each region gets a fresh list so its held transactions are collected separately and
			// then appended.
			ArrayList<ArrayList<Transaction>> lists = new ArrayList<ArrayList<Transaction>>();
			if ((region.handleEvent(eventHandler, lists) == true) || (flg == true)) {
				flg = true;
			}
			holdTransactions.addAll(lists);
		}
		return flg;
	}

	/* (非 Javadoc)
	 * @see statemachine.BaseState#handleTransactions(java.util.ArrayList, java.util.ArrayList)
	 */
	@Override
	protected final void handleTransactions(ArrayList<Transaction> transactions, ArrayList<ArrayList<Transaction>> holdTransactions) {
		Transaction target = null;

		// Only the first transaction's target decides which region receives the list; a null or
		// empty list makes every region take its default path.
		if ((transactions != null) && (transactions.size() > 0)) {
			target = transactions.get(0);
		}

		for (Region region: regions) {
			ArrayList<ArrayList<Transaction>> list = new ArrayList<ArrayList<Transaction>>();
			// Example: a target inside the second region sends the list there, while the first
			// region only enters its default state if it is empty.
			if ((target != null) && (region.contains(target.target) == true)) {
				region.handleTransactions(transactions, list);
			} else {
				region.dispatchHeld(list);
			}
			holdTransactions.addAll(list);
		}
	}

	@Override
	protected final boolean canExit() {
		// Running do actions keep the state from being left.
		if ((actionStatus != null) && !actionStatus.isCancelled()) {
			return false;
		}

		boolean flg = true;
		for (Region region: regions) {
			// The non-short-circuit & asks every region; the result is true only if all regions
			// can exit.
			flg = (flg & region.canExit());
		}
		return flg;
	}

	@Override
	protected final void enter() {
		LogWriter.logMessage("State", DebugLog.LogKind.MESSAGE, name);

		// Entry actions run in order on the caller's thread; an exception is logged and the next
		// action still runs.
		for (Action action: entryActions) {
			if (action != null) {
				try {
					action.perform(context.eventData, context.eventArgs);
				} catch (Exception e) {
					LogWriter.logError("State", DebugLog.LogKind.MESSAGE,  e, name);
				}
			}
		}

		if ((doActions != null) && (!doActions.isEmpty())) {
			// A fresh, uncancelled control for each entry, so a cancel from a previous exit does
			// not carry over.
			actionStatus = new TimedAction.Control(); 			// default is not cancelled
			actionThread = new ActionThread(this, context.threadName, context.eventData, context.eventArgs);
			actionThread.start(); // throws IllegalThreadStateException
		}

		for (Region region: regions) {
			// Region.enter only re-enters a region's existing current state; empty regions are
			// filled later through dispatchHeld or dispatchSubStates.
			region.enter();
		}

		// delay time check & set event
		for (DelayedEvent de: delayedEvents) {							// last
			// Each delay is read from its provider at this moment, so every entry uses the current
			// value.
			de.scheduleAction();
		}
	}

	/**
	 * 状態を無効化します。実行中のアクションをキャンセルしてスレッドの終了を待機し、
	 * 無効化時のアクションを実行します。
	 */
	@Override
	protected final void exit() {
		// Cancelled first so that no delayed dispatch is queued while the state is being left.
		for (DelayedEvent de: delayedEvents) {							// first
			de.cancelAction();
		}

		// Inner regions leave before this state's own exit actions, and Region.exit clears each
		// region's current state.
		for (Region region: regions) {
			region.exit();
		}

		LogWriter.logMessage("State", DebugLog.LogKind.MESSAGE, name);

		// join blocks until the current action returns, because cancellation is only seen between
		// actions.
		if (actionThread != null) {
			actionStatus.cancel();
			try {
				actionThread.join();
			} catch (InterruptedException e) {
				LogWriter.logError("State", DebugLog.LogKind.MESSAGE,  e);
			}
			actionThread = null;
		}

		// Removes a stop task the thread may have posted before it was cancelled.
		context.handler.removeCallbacks(stopRunnable); 						// cancel stop action
		
		// Exit actions run after the do thread has ended; exceptions are logged and do not stop
		// later actions.
		for (Action action: exitActions) {
			if (action != null) {
				try {
					action.perform(context.eventData, context.eventArgs);
				} catch (Exception e) {
					LogWriter.logError("State", DebugLog.LogKind.MESSAGE,  e, name);
				}
			}
		}
	}

	@Override
	protected final String getName() {
		// Example: name "A" with regions whose current states are "B" and "C" gives "A[B][C]";
		// regions that are empty or have no current state add nothing.
		StringBuffer sb = new StringBuffer();
		sb.append(name);
		for (Region region: regions) {
			sb.append(region.getActivePath());
		}
		return sb.toString();
	}

	/**
	 * 共存状態に自身の有効化において実行するアクションを追加します。
	 * 
	 * @param action 有効化において実行されるアクション
	 * @return	アクション追加後の共存状態
	 */
	public CompositeState addEntryAction(Action action) {
		// Null is ignored; returning this allows calls to be chained.
		if (action != null) {
			this.entryActions.add(action);
		}
		return this;
	}

	/**
	 * 共存状態に自身の無効化において実行するアクションを追加します。
	 * 
	 * @param action	無効化において実行されるアクション
	 * @return アクション追加後の共存状態
	 */
	public CompositeState addExitAction(Action action) {
		if (action != null) {
			this.exitActions.add(action);
		}
		return this;
	}

	/**
	 * 共存状態に領域を追加します。既存の合流点状態には、追加した領域の外部遷移を経由する遷移が設定されます。
	 * @return	生成された状態領域
	 */
	public final Region addRegion() {
		// The Region constructor also creates that region's default state.
		Region region = new Region(this);
		regions.add(region);
		for (JunctionState junction: junctions) {
			// forwardTransition throws IllegalArgumentException unless one of the junction's
			// states lies in a region that contains the new ExternalTransition.
			junction.forwardTransition(new ExternalTransition(region), null, null);
		}
		return region;
	}

	/**
	 * この状態が所属する領域の現在の状態かどうかを返します。
	 * 
	 * @return 所属する領域の現在の状態である場合は真
	 */
	public boolean isRunning() {
		// True only while this state is current in its region; this is unrelated to
		// StateMachine.isRunning.
		return region.currentState == this;
	}

	/**
	 * 共存状態の領域において指定の指定された評価関数を評価して、
	 * 評価関数がイベントを処理した場合に遷移を行うイベント非同期遷移を生成します。
	 * イベントハンドラーの変更を行う場合には、新規に設定した遷移を有効化可能な状態にある状態を
	 * 有効化した場合に状態間を遷移させる必要があります。遷移の通知を明示的に行わない限り、
	 * 遷移は無視されます。
	 * 
	 * @param eventHandler	イベントを処理する評価関数
	 * @param g						ガード関数
	 * @param destState		遷移先である目標状態
	 * @param action				遷移に伴って実行する行為
	 * @param name				遷移ループを除去するための識別名称
	 * @return 生成した遷移
	 */
	public final Transaction addKeyedTransaction(Object eventHandler, Guard g, BaseState destState, Action action, String name) {
		// A second call with the same handler replaces the earlier transaction in the map.
		Transaction t = new Transaction(this, destState, action, g, name);
		this.pendingTransactions.put(eventHandler, t);
		return t;
	}

	/**
	 * 共存状態の領域に指定の遅延して実施される遷移を生成します。
	 * 
	 * @param g										ガード関数
	 * @param destState					遷移先である目標状態
	 * @param action							遷移に伴って実行する行為
	 * @param delaySource				遅延時間
	 * @param delayUnit					再実行までの遅延時間
	 * @param name							遷移ループを除去するための識別名称
	 * @return	生成した遷移
	 */
	public final Transaction addDelayedTransition(Guard g, BaseState destState, Action action, 
			IntProvider delaySource, IntProvider delayUnit, String name) {
		return addDelayedTransitionWith(g, destState, action, delaySource, delayUnit, null, name);
	}

	/**
	 * 共存状態の領域に指定の遅延して実施される遷移を生成します。
	 * 
	 * @param g										ガード関数
	 * @param destState					遷移先である目標状態
	 * @param action							遷移に伴って実行する行為
	 * @param delaySource				遅延時間
	 * @param delayUnit					再実行までの遅延時間
	 * @param listener							遷移の戻り値の受信領域
	 * @param name							遷移ループを除去するための識別名称
	 * @return	生成した遷移
	 */
	public final Transaction addDelayedTransitionWith(Guard g, BaseState destState, Action action, 
			IntProvider delaySource, IntProvider delayUnit, ResultListener listener, String name) {
		Transaction t = new Transaction(this, destState, action, g, name);
		// Keyed by itself because DelayedEvent dispatches the transaction as the event key.
		this.pendingTransactions.put(t, t);
		this.delayedEvents.add(new DelayedEvent(t, delaySource, delayUnit, listener));
		return t;
	}

	/**
	 * 遅延遷移が履行する遅延イベント処理を保持するクラスです。
	 * 遅延時間は最後の有効化時に更新されます。ただし、cancelにより遷移をキャンセルできます。
	 */
	private final class DelayedEvent {
		/**
		 * The transaction passed to dispatch when the timer fires.
		 */
		Object key = null;
		private IntProvider delaySource = null;
		/**
		 * Provides the repeat interval read each time the task runs.
		 */
		IntProvider delayProvider = null;
		ResultListener listener = null;

		protected DelayedEvent(Object key, IntProvider delaySource, IntProvider delayProvider, ResultListener listener) {
			this.key = key;
			this.delaySource = delaySource;
			this.delayProvider = delayProvider;
			this.listener = listener;
		}

		/**
		 * 遷移の遅延アクションをハンドラーに登録します。遅延時間が負の場合は登録しません。
		 */
		protected final void scheduleAction() {
			// Example: a null source gives -1, so nothing is scheduled; 0 posts the task at once;
			// 500 posts it after 500 ms.
			int delay = (delaySource != null) ? delaySource.get() : -1;
			if (delay < 0) {
				return;
			} else if (delay == 0) {
				context.handler.post(dispatchTask);
			} else {
				context.handler.postDelayed(dispatchTask, delay);
			}
		}

		/**
		 * 遷移の遅延アクションをハンドラーから削除します。ただし、この関数に先だって、実行されたタイマーの再実行は回避できないため、
		 * 実行時の root handler に残る遷移に対し、行われた事象が施行されることを考慮する必要はあります。
		 */
		protected final void cancelAction() {
			// Removes every pending post of this task, including a repeat the task has already
			// scheduled.
			context.handler.removeCallbacks(dispatchTask); 						// first - exit before exit state
		}

		/**
		 * 遅延アクションの処理タスクです。再実行までの遅延時間が正の場合、遅延処理を繰り返します。
		 *
		 */
		final Runnable dispatchTask = new Runnable() {
			@Override
			public final void run() {
				// The repeat is scheduled before dispatching, and only for a positive delay; 0 or
				// a negative value ends the repetition.
				if (delayProvider != null) {
					int delay = delayProvider.get();
					if (delay > 0) {
						context.handler.postDelayed(this, delay);
					}
				}
				ResultCode result = context.dispatch(key, true);
				if (listener != null) {
					// The listener receives the key and the result of each firing.
					listener.onResult(key, result);
				}
			}
		};
	}
}
