/*
 * Lists five content kinds, TEXT, WEBLINK and three BITCOIN_ values; declaration order fixes each
 * ordinal().
 */
package app.qr;

public enum QrContentType {
    TEXT,
    WEBLINK,
    BITCOIN_ADDRESS,
    BITCOIN_PRIV_KEY_COMP,
    BITCOIN_PRIV_KEY_UNCOMP
}
