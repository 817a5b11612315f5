/*
 * Turns server-sent JSON action objects into runnable handlers and gives them one way to execute.
 * The Type enum pairs each "type" string with a handler subclass and caches that subclass's public
 * JSONObject constructor. fromObject, fromArray and fromJson walk the input and call that
 * constructor. Each handler keeps its source JSON and receives an ActionHandlerContext through
 * withContext. run or call then passes that stored context to the subclass's execute, so
 * withContext has to come before run or execute is handed null.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.log.Log;

import java.lang.reflect.Constructor;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActionHandler implements Runnable, Callable<Void> {

  protected JSONObject json;
  private String name;
  /**
   * Assigned only by withContext and read by run each time the handler executes.
   */
  private ActionHandlerContext context;

  public ActionHandler(JSONObject json) {
    this.json = json;
  }

  /**
   * Adapts the handler to Callable so it can be submitted where a result is expected; the result
   * is always null.
   */
  @Override
  public Void call() {
    run();
    return null;
  }

  /**
   * Default gate that always allows execution; subclasses override it to refuse while some
   * condition, such as a visible web view, blocks them.
   */
  public boolean canRun(ActionHandlerContext context) {
    return true;
  }

  public JSONObject getJson() {
    return json;
  }

  public String getName() {
    return name;
  }

  /**
   * Returns this so assignment and execution can be chained, e.g. handler.withContext(ctx).run().
   */
  public ActionHandler withContext(ActionHandlerContext context) {
    this.context = context;
    return this;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void run() {
    execute(context);
  }

  protected abstract void execute(ActionHandlerContext context);

  public enum Type {
    AD_DEEPLINK("ad_deeplink", AdDeepLinkActionHandler.class),
    LOCAL_PUSH("local_push", LocalPushActionHandler.class),
    PUB_PUSH("pub_push", PublisherPushActionHandler.class),
    PUB_LINK("pub_link", PublisherLinkActionHandler.class),
    QUEUE_INTERSTIIAL("queue_interstitial", QueueInterstitialActionHandler.class),
    DISPLAY_INTERSTITIAL("display_interstitial", DisplayInterstitialActionHandler.class),
    CONFIG_SWITCH("config", ConfigActionHandler.class),
    SAT_CONFIG("sniff-and-tell", SATConfigActionHandler.class),
    DECISION("decide", DecisionActionHandler.class),
    DETECTION_NOTIFY("detection-notify", DetectionNotifyActionHandler.class),
    DECISION_INFO("info", DecisionInfoActionHandler.class),
    ;

    public final String jsonName;
    public final Class<? extends ActionHandler> handlerClass;
    public final Constructor<? extends ActionHandler> constructor;

    /**
     * Runs once per constant when the enum is first initialized. If a handler class has no public
     * constructor taking a JSONObject, the RuntimeException below escapes class initialization and
     * every later use of Type fails.
     */
    Type(String jsonName, Class handlerClass) {
      this.jsonName = jsonName;
      this.handlerClass = handlerClass;
      Log.verbose(
          "inmarket.ActionHandler",
          "in ActionHandler$Type::Type(), creating " + jsonName
      );
      try {
        // getConstructor finds only public constructors; caching it here spares fromJson a
        // reflective lookup per action.
        constructor = handlerClass.getConstructor(JSONObject.class);
        Log.verbose(
            "inmarket.ActionHandler",
            "in ActionHandler$Type::Type(), created " + jsonName
        );
      } catch (NoSuchMethodException e) {
        Log.errorWithThrowable(
            "inmarket.ActionHandler",
            "Unable to get the constructor for " + jsonName,
            e
        );
        throw new RuntimeException(e);
      }
    }

    /**
     * Accepts either one action object or an array of them and always returns a list, possibly
     * empty. A lone object whose type is missing or unknown yields an empty list, and any other
     * input class is rejected with ActionHandlerFactoryException.
     */
    public static List fromObject(Object o) throws ActionHandlerFactoryException {
      if (o instanceof JSONArray) {
        return fromArray((JSONArray) o);
      }

      if (o instanceof JSONObject) {
        List ret = new LinkedList();
        ActionHandler result = fromJson((JSONObject) o);
        if (result != null) {
          ret.add(result);
        }
        return ret;
      }

      throw new ActionHandlerFactoryException(
          "Unrecognized input class: "
              + o.getClass().getCanonicalName()
              + ", expecting a JSONObject or a JSONArray"
      );
    }

    /**
     * Builds handlers in array order, dropping entries for which fromJson returns null. If any
     * element is not a JSON object, getJSONObject throws and the whole call fails, so none of the
     * earlier handlers are returned.
     */
    public static List fromArray(JSONArray array) throws ActionHandlerFactoryException {
      List ret = new LinkedList();
      try {
        for (int i = 0, length = array.length(); i < length; ++i) {
          JSONObject json = array.getJSONObject(i);
          ActionHandler result = fromJson(json);
          if (result != null) {
            ret.add(result);
          }
        }
      } catch (JSONException ex) {
        throw new ActionHandlerFactoryException(ex);
      }
      return ret;
    }

    /**
     * Dispatches on the "type" field by comparing it with the jsonName of the constants in
     * declaration order. Example: {"type":"local_push","message":"Hi"} matches LOCAL_PUSH and
     * yields a LocalPushActionHandler built from that same JSONObject. A missing, empty or
     * unrecognized type returns null.
     */
    public static ActionHandler fromJson(JSONObject json) throws ActionHandlerFactoryException {
      try {
        // optString gives an empty string when the key is absent, which the next check turns into
        // a null result.
        String type = json.optString("type");
        if (type.length() == 0) {
          return null;
        }
        for (Type t : Type.values()) {
          if (type.equals(t.jsonName)) {
            // Reflection errors and exceptions thrown by the handler's own constructor are caught
            // below and wrapped in ActionHandlerFactoryException.
            return t.constructor.newInstance(json);
          }
        }
        // handle "unrecognized" action
        Log.warn(
            "inmarket.ActionHandler",
            "ActionHandler of type \"" + type + "\" is unrecognized"
        );
      } catch (Exception e) {
        throw new ActionHandlerFactoryException(e);
      }
      return null;
    }
  }

}
