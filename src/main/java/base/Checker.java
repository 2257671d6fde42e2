/*
 * An empty public class with no fields, methods or behaviour.
 */
package base;

public class Checker {
}
