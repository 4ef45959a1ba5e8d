/*
 * Stand-in for the app's own Aztec writer, whose source is not part of this project. It hands the
 * encoding on to ZXing's Aztec Encoder.
 */
package aztec;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class AztecWriter {

    /**
     * Encodes text as an Aztec code; ERROR_CORRECTION is the minimum error correction percentage
     * and AZTEC_LAYERS the layer count (0 for automatic).
     */
    public AztecCode encode(String text, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }
        Object eccPercent = hints.get(EncodeHintType.ERROR_CORRECTION);
        Object layers = hints.get(EncodeHintType.AZTEC_LAYERS);
        return Encoder.encode(text.getBytes(StandardCharsets.ISO_8859_1),
                eccPercent == null ? Encoder.DEFAULT_EC_PERCENT : Integer.parseInt(eccPercent.toString()),
                layers == null ? Encoder.DEFAULT_AZTEC_LAYERS : Integer.parseInt(layers.toString()));
    }

    /**
     * Scales the code's matrix by the largest whole factor that fits width x height, centred.
     */
    public BitMatrix renderResult(AztecCode code, int width, int height) {
        BitMatrix input = code.getMatrix();
        int outputWidth = Math.max(width, input.getWidth());
        int outputHeight = Math.max(height, input.getHeight());
        int multiple = Math.min(outputWidth / input.getWidth(), outputHeight / input.getHeight());
        int left = (outputWidth - input.getWidth() * multiple) / 2;
        int top = (outputHeight - input.getHeight() * multiple) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        for (int y = 0; y < input.getHeight(); y++) {
            for (int x = 0; x < input.getWidth(); x++) {
                if (input.get(x, y)) {
                    output.setRegion(left + x * multiple, top + y * multiple, multiple, multiple);
                }
            }
        }
        return output;
    }
}
