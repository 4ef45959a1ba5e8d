/*
 * Stand-in for the app's modified ZXing QR writer, whose source is not part of this project. It
 * hands the work on to ZXing's Encoder and, where a mask or a mode is forced or the text holds
 * characters that ISO-8859-1 lacks, to qrcodegen, which writes them as UTF-8.
 */
package qrwriter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Mode;
import com.google.zxing.qrcode.decoder.Version;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import io.nayuki.qrcodegen.QrCode;
import io.nayuki.qrcodegen.QrSegment;
import io.nayuki.qrcodegen.QrSegmentAdvanced;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class QrCodeWriter {

    /**
     * Encodes text as a QR code with the ERROR_CORRECTION (a level name such as "M") and
     * QR_VERSION hints, the given mask (-1 for automatic) and mode (null for automatic).
     */
    public QRCode encode(String text, BarcodeFormat format, int width, int height,
                         Map<EncodeHintType, ?> hints, int maskPattern, Mode mode) throws WriterException {
        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        Object level = hints.get(EncodeHintType.ERROR_CORRECTION);
        ErrorCorrectionLevel ecLevel = level == null ? ErrorCorrectionLevel.L : ErrorCorrectionLevel.valueOf(level.toString());
        if (maskPattern < 0 && mode == null && StandardCharsets.ISO_8859_1.newEncoder().canEncode(text)) {
            return Encoder.encode(text, ecLevel, hints);
        }
        Object versionHint = hints.get(EncodeHintType.QR_VERSION);
        int version = versionHint == null ? 0 : Integer.parseInt(versionHint.toString());
        try {
            List<QrSegment> segments = mode == null ? QrSegment.makeSegments(text) : Collections.singletonList(makeSegment(text, mode));
            QrCode qr = QrCode.encodeSegments(segments, QrCode.Ecc.values()[ecLevel.ordinal()],
                    version == 0 ? QrCode.MIN_VERSION : version, version == 0 ? QrCode.MAX_VERSION : version, maskPattern, false);
            QRCode code = new QRCode();
            code.setMode(Mode.valueOf(segments.get(0).mode.name()));
            code.setECLevel(ecLevel);
            code.setVersion(Version.getVersionForNumber(qr.version));
            code.setMaskPattern(qr.mask);
            ByteMatrix matrix = new ByteMatrix(qr.size, qr.size);
            for (int y = 0; y < qr.size; y++) {
                for (int x = 0; x < qr.size; x++) {
                    matrix.set(x, y, qr.getModule(x, y));
                }
            }
            code.setMatrix(matrix);
            return code;
        } catch (RuntimeException e) {
            throw new WriterException(e);
        }
    }

    private static QrSegment makeSegment(String text, Mode mode) throws WriterException {
        switch (mode) {
            case NUMERIC: return QrSegment.makeNumeric(text);
            case ALPHANUMERIC: return QrSegment.makeAlphanumeric(text);
            case BYTE: return QrSegment.makeBytes(text.getBytes(StandardCharsets.UTF_8));
            case KANJI: return QrSegmentAdvanced.makeKanji(text);
            default: throw new WriterException("Cannot encode in " + mode + " mode");
        }
    }

    /**
     * Scales the code's modules, with quietZone modules of margin on each side, by the largest
     * whole factor that fits width x height, centred in a matrix of at least that size.
     */
    public BitMatrix renderResult(QRCode code, int width, int height, int quietZone) {
        ByteMatrix input = code.getMatrix();
        int inputWidth = input.getWidth() + quietZone * 2;
        int inputHeight = input.getHeight() + quietZone * 2;
        int outputWidth = Math.max(width, inputWidth);
        int outputHeight = Math.max(height, inputHeight);
        int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
        int left = (outputWidth - input.getWidth() * multiple) / 2;
        int top = (outputHeight - input.getHeight() * multiple) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        for (int y = 0; y < input.getHeight(); y++) {
            for (int x = 0; x < input.getWidth(); x++) {
                if (input.get(x, y) == 1) {
                    output.setRegion(left + x * multiple, top + y * multiple, multiple, multiple);
                }
            }
        }
        return output;
    }
}
