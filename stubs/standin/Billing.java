package standin;

import java.util.function.Consumer;

/**
 * Stand-in for the billing service (not a real one): every purchase is answered UNPAID unless a
 * test's own call to answer() sets another answer.
 */
public class Billing {
    public enum Answer { UNPAID, PAID, DEFERRED }

    private static Answer answer = Answer.UNPAID;

    public static void answer(Answer next) {
        answer = next;
    }

    public static void purchase(String productId, Consumer<Answer> result) {
        result.accept(answer);
    }
}
