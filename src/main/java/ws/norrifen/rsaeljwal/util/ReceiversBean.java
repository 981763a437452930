package ws.norrifen.rsaeljwal.util;

/**
 * A receiver of a message. MessageSummary only creates one; no field of it is read or written.
 */
public class ReceiversBean {
}
