/*
 * Callback contract: dispatch sends typed events, while request sends typed data and returns a
 * reply.
 */
package app.callback;

public interface ResultHandler
{

  public void dispatch(String type, Object data);

  public Object request(String type, Object data);
}
