package standin;

import java.util.function.Consumer;

/**
 * Stand-in for the billing service (not a real one): once connected, every purchase is answered
 * UNPAID unless a test's own call to answer() sets another answer; before, it is FAILED.
 */
public class Billing {
    public enum Answer { UNPAID, PAID, DEFERRED, FAILED }

    private static Answer answer = Answer.UNPAID;
    private static boolean connected;

    public static void connect() {
        connected = true;
    }

    public static void answer(Answer next) {
        answer = next;
    }

    public static void purchase(String productId, Consumer<Answer> result) {
        result.accept(connected ? answer : Answer.FAILED);
    }
}
