/*
 * An empty public class; it declares no fields or methods at all.
 */
package request;

public class BaseRequest {
}
