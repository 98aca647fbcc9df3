/*
 * Reads fields of a payment response; each accessor calls the inherited get with a fallback value
 * and a key path such as data, info, state. getPaymentUrl first decrypts data.__security with
 * ChannelHttpPlugin.decrypt and parses it as PayUrl to read __url. If that throws anything, it
 * prints the trace and returns the plain data.url instead.
 */
package com.cytelix.game.channel.hardgame.json;

import com.cytelix.game.channel.http.ChannelHttpPlugin;
import com.cytelix.game.jackson.Jackson;
import com.cytelix.game.jackson.JacksonParser;

public class HJPay extends HJCode {
  public int getresult() {
    return get(0, "result");
  }

  public String getOrderId() {
    return get("", "data", "oid");
  }

  public String getattch(){return get("","data","info","attach");}
  public String getcallback_url(){return get("","data","info","notify_url");}

  public String getPaymentUrl() {
    try {
      return JacksonParser.parser(getSecurity(), PayUrl.class).getPaymentUrl();
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return get("", "data", "url");
  }

  public String getProductId() {
    return get("", "data", "info", "productId");
  }

  public int getOrderState() {
    return get(0, "data", "info", "state");
  }

  public String getSecurity() {
    return ChannelHttpPlugin.decrypt(get("", "data", "__security"));
  }

  //支付开关
  public boolean switchPay(){
    // Payment is on only when data.switchPay is exactly 1; any other number, including the
    // fallback 0, reads as off.
    return get(0,"data", "switchPay") == 1;
  }

  public static class PayUrl extends Jackson {

    String getPaymentUrl() {
      return get("", "__url");
    }
  }
}
