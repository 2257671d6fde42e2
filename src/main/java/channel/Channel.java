/*
 * A public class with no members, so it carries no state.
 */
package channel;

public class Channel {
}
