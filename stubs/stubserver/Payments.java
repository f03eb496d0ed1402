// The replacement for the Google Play order server (/pay/googleplay), which can't be reached from
// here. model=1 creates an order and answers {"payId":..}; model=receipt answers [{"status":2}]
// (refused): no Play key is made here, so no receipt signature can be checked. Answers are raw
// JSON (the SDK reads them without URL-decoding).
package stubserver;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import static stubserver.StubServer.q;

final class Payments {

    private record Order(String uid, String productId, BigDecimal price, String cburl) { }

    private final Map<String, Order> orders = new HashMap<>();
    private int sequence;

    String handle(Map<String, String> p) {
        String model = p.getOrDefault("model", "");
        if (model.equals("1")) {
            return order(p);
        }
        if (model.equals("receipt")) {
            return receipt(p);
        }
        return refuse("unknown model");
    }

    // uid, productid and a positive price (plain or exponent notation) make an order.
    private String order(Map<String, String> p) {
        String uid = p.getOrDefault("uid", "");
        String productId = p.getOrDefault("productid", "");
        BigDecimal price;
        try {
            price = new BigDecimal(p.getOrDefault("price", "").trim());
        } catch (NumberFormatException e) {
            return refuse("price is not a number");
        }
        if (uid.isEmpty() || productId.isEmpty() || price.signum() <= 0) {
            return refuse("uid, productid and a positive price are needed");
        }
        String payId = "GP" + System.currentTimeMillis() + "-" + (++sequence);
        orders.put(payId, new Order(uid, productId, price, p.getOrDefault("cburl", "")));
        return "{\"payId\":" + q(payId) + "}";
    }

    // The purchase names its order in developerPayload {"orderid":..}; the answer is a refusal
    // either way, with the reason in "message" (the SDK reads only "status").
    private String receipt(Map<String, String> p) {
        String payload = StubServer.jsonField(p.get("signedData"), "developerPayload");
        String orderId = StubServer.jsonField(payload, "orderid");
        String reason;
        if (orderId == null) {
            reason = "receipt names no order";
        } else if (!orders.containsKey(orderId)) {
            reason = "unknown order " + orderId;
        } else {
            reason = "order " + orderId + ": no key to check the receipt signature";
        }
        return "[{\"status\":2,\"message\":" + q(reason) + "}]";
    }

    private static String refuse(String reason) {
        return "{\"message\":" + q(reason) + "}";
    }
}
