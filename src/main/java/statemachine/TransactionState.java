package statemachine;

import java.util.ArrayList;
import callback.Action;
import callback.Guard;

/**
 * イベントなどをトリガーとした遷移を表す遷移状態の基底クラスです。
 * 遷移状態が有効になると、自身の遷移による遷移先状態の有効化を行います。
 * <Br>
 * 基本的に、この遷移状態は状態の一段階上に親状態を持っているため、通常、遷移はこの親状態からの遷移を示します。
 * <br>
 * 遷移状態以外に、特例的に初期遷移状態に対する遷移に関しては、自身を親状態としない状態からの遷移を追加できます。
 * <Br>
 * 遷移先状態の有効化に伴い、遷移状態自身は無効化されます。
 * 
 */
public abstract class TransactionState extends BaseState {
	/**
	 * 内部に持つ遷移保持オブジェクトの配列
	 */
    private ArrayList<Transaction> transactions = new ArrayList<Transaction>();

    /**
     * 親状態領域を指定して遷移状態を構築します。
     * 
     * @param parentRegion	状態遷移構造を保持する状態領域
     * @param name					状態の名前
     */
    protected TransactionState(Region parentRegion, String name) {
	    // Transactions are tried in the order they were added.
	    super(parentRegion, name);
    }

    /* (非 Javadoc)
     * @see statemachine.BaseState#collectTransactions()
     */
    @Override
    protected final ArrayList<Transaction> collectTransactions() {
    	// The first transaction that yields a list wins. canExit is checked for each one, so an
    	// overriding state can hold back all of them. The result is null when nothing fires.
    	for (Transaction trx : transactions) {
    		if ((trx != null) && (canExit() == true)) {
    			ArrayList<Transaction> list = trx.collectTransactions();
				if (list != null) {
					return list;
				}
    		}
    	}
    	return null;
    }

    /**
     * 遷移を追加します。遷移状態が有効化されると、遷移状態は自身の遷移処理を実行し、
     * かつ、 即座に遷移先状態の有効化が提案されます。
     * 
     * @param g					遷移ガード
     * @param nextState	遷移先の状態
     * @param action			遷移時に実行する内容
     * @param name				遷移ループを除去するための識別名称
     * @return	遷移オブジェクト
     */
    public final Transaction addTransaction(Guard g, BaseState nextState, Action action, String name) {
    	if (nextState == null) {
    		throw new IllegalArgumentException("setTransaction's argument is illegal");
    	}

		StateMachine con = super.getContext(); // throw NullPointerExc
    	// Transactions can be added only while the machine is not running.
    	if (con.isRunning()) {
    		throw new IllegalStateException("State Machine is active");
    	}

    	Transaction trx = new Transaction(this, nextState, action, g, name);
    	// Appended, so earlier additions take priority over later ones.
    	transactions.add(trx);
    	return trx;
    }
}
