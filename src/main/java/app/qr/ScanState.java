package app.qr;

import com.google.zxing.qrcode.decoder.Mode;

import java.util.HashSet;
import java.util.Set;

/**
 * The version, mask pattern and modes of one QR code, generated or scanned, with its counts.
 */
public class ScanState {
    public int errorCount;
    public int maskPattern;
    public Set<Mode> modes;
    public int version;
    public int warningCount;

    public ScanState() {
        this.version = 0;
        // -1 leaves the mask pattern to the encoder.
        this.maskPattern = -1;
        this.modes = new HashSet<>();
        this.errorCount = 0;
        this.warningCount = 0;
    }

    /**
     * Puts every field back to its constructor value; the set is emptied rather than replaced.
     */
    public void reset() {
        this.version = 0;
        this.maskPattern = -1;
        this.modes.clear();
        this.errorCount = 0;
        this.warningCount = 0;
    }
}
