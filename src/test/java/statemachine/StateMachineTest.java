package statemachine;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import callback.Action;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import results.ResultCode;

/**
 * The Bluetooth manager's machine, built as BleManager builds it: a choice on the adapter state,
 * then keyed events move between the off and on states, whose actions run on entry and exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // needs none of the app's start
public class StateMachineTest {

    private final List<String> log = new ArrayList<>();

    private Action record(final String what) {
        return new Action() {
            @Override
            public void perform(Object event, Object... args) {
                log.add(what);
            }
        };
    }

    @Test
    public void keyedEventsMoveBetweenStatesRunningTheirActions() {
        StateMachine machine = new StateMachine("test");
        ChoiceState branch = new ChoiceState(machine, "BRANCH");
        CompositeState off = new CompositeState(machine, record("enter off"), null, record("exit off"), "OFF");
        CompositeState on = new CompositeState(machine, record("enter on"), null, record("exit on"), "ON");
        branch.addGuardedTransitions((event, args) -> false, on, null, null, off, null, null);
        off.addKeyedTransaction("EVT_ON", null, on, record("turning on"), null);
        on.addKeyedTransaction("EVT_OFF", null, off, null, null);

        assertEquals(ResultCode.ABNORMAL_STATE, machine.dispatch("EVT_ON"));
        machine.start();
        assertEquals("[OFF]", machine.getActivePath());
        assertEquals(ResultCode.IGNORE, machine.dispatch("EVT_OFF"));

        assertEquals(ResultCode.SUCCESS, machine.dispatch("EVT_ON"));
        assertEquals("[ON]", machine.getActivePath());
        assertEquals(ResultCode.SUCCESS, machine.dispatch("EVT_OFF"));
        assertEquals("[OFF]", machine.getActivePath());
        assertEquals(List.of("enter off", "exit off", "turning on", "enter on", "exit on", "enter off"), log);
    }
}
