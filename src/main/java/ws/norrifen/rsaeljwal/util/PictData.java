package ws.norrifen.rsaeljwal.util;

/**
 * An element of PicDataParent's list; nothing reads or writes a field of it.
 */
public class PictData {
}
