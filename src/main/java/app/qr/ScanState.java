package app.qr;

import com.google.zxing.qrcode.decoder.Mode;

import java.util.HashSet;
import java.util.Set;

/**
 * Counters and seen codes for one scanning session.
 */
public class ScanState {
    public int errorCount;
    public int lastCode;
    public Set<Mode> seenCodes;
    public int scanCount;
    public int warningCount;

    public ScanState() {
        this.scanCount = 0;
        // -1 marks that no code has been scanned yet.
        this.lastCode = -1;
        this.seenCodes = new HashSet<>();
        this.errorCount = 0;
        this.warningCount = 0;
    }

    /**
     * Puts every field back to its constructor value; the set is emptied rather than replaced.
     */
    public void reset() {
        this.scanCount = 0;
        this.lastCode = -1;
        this.seenCodes.clear();
        this.errorCount = 0;
        this.warningCount = 0;
    }
}
