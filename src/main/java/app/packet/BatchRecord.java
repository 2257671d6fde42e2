package app.packet;

/**
 * The record that BatchUnpacker hands each unpacked field to.
 */
public class BatchRecord {
}
