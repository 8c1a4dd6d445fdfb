package statemachine;

import java.util.ArrayList;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import callback.ResultListener;
import results.ResultCode;

/**
 * ステートマシーン管理インスタンスです。最上位の状態領域として状態を保持し、
 * イベントを現在の状態へ配送します。遅延遷移と非同期イベントは専用スレッドのハンドラーで処理します。
 */
public class StateMachine extends Region {
	/** 処理中のイベントです。 */
	Object eventData = null;
	/** 処理中のイベントの引数です。 */
	Object[] eventArgs = new Object[0];
	/** 遅延遷移と非同期イベントを処理するハンドラーです。 */
	final Handler handler;
	/** 状態の実行アクションのスレッド名です。 */
	final String threadName;
	private volatile boolean running = false;

	public StateMachine(String name) {
		this(name, Process.THREAD_PRIORITY_DEFAULT);
	}

	/**
	 * @param name	スレッド名
	 * @param priority	ハンドラースレッドの優先度（android.os.Process の値）
	 */
	public StateMachine(String name, int priority) {
		super(null);
		this.threadName = name;
		HandlerThread thread = new HandlerThread(name, priority);
		thread.start();
		this.handler = new Handler(thread.getLooper());
	}

	@Override
	protected StateMachine getOwnerContext() {
		return this;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	/**
	 * 状態機械を起動し、各領域の最初の状態を有効化します。起動後は状態を追加できません。
	 */
	public synchronized void start() {
		if (running) {
			return;
		}
		running = true;
		dispatchHeld(new ArrayList<ArrayList<Transaction>>());
	}

	/**
	 * イベントを同期的に処理します。
	 *
	 * @param event	イベント
	 * @param args	イベントの引数
	 * @return	処理した場合はSUCCESS、対象の遷移が無い場合はIGNORE、未起動の場合はABNORMAL_STATE
	 */
	public synchronized ResultCode dispatch(Object event, Object... args) {
		if (!running) {
			return ResultCode.ABNORMAL_STATE;
		}
		eventData = event;
		eventArgs = (args != null) ? args : new Object[0];
		return handleEvent(event, new ArrayList<ArrayList<Transaction>>()) ? ResultCode.SUCCESS : ResultCode.IGNORE;
	}

	/**
	 * 状態機械自身が発するイベント（遅延遷移、実行アクションの完了）を処理します。
	 *
	 * @param event	イベント
	 * @param keepArgs	真の場合、直前のイベントの引数をそのまま使う
	 */
	synchronized ResultCode dispatch(Object event, boolean keepArgs) {
		return dispatch(event, keepArgs ? eventArgs : new Object[0]);
	}

	/**
	 * イベントを状態機械のスレッドで非同期に処理し、結果をリスナーへ通知します。
	 *
	 * @param event	イベント
	 * @param listener	結果の通知先、不要な場合はnull
	 * @param args	イベントの引数
	 */
	public void post(final Object event, final ResultListener listener, final Object... args) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ResultCode result = dispatch(event, args);
				if (listener != null) {
					listener.onResult(event, result);
				}
			}
		});
	}

	/**
	 * イベントの引数が指定の型に順に当てはまるかを返します。
	 *
	 * @param types	期待する型
	 * @param args	イベントの引数
	 * @return	引数が型の数以上あり、先頭から各型のインスタンスである場合は真
	 */
	public static boolean matchArgs(Class<?>[] types, Object[] args) {
		if ((args == null) || (args.length < types.length)) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			if (!types[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
