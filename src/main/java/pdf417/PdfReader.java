/*
 * Finds PDF417 codes in a binary bitmap with ZXing's Detector, decodes each found symbol with
 * PDF417ScanningDecoder, and wraps each decoded text, its raw bytes and its corner points in a
 * Result tagged PDF_417, with its error correction level and any PDF417 metadata attached. The
 * public decode methods ask the detector for a single symbol and return the first Result, or throw
 * NotFoundException when there is none. The class keeps no state, so reset has nothing to clear.
 */
package pdf417;

import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import com.google.zxing.pdf417.decoder.PDF417ScanningDecoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.zxing.common.DecoderResult;
import com.google.zxing.pdf417.detector.Detector;
import com.google.zxing.pdf417.detector.PDF417DetectorResult;

/**
 * This implementation can detect and decode PDF417 codes in an image.
 */
public final class PdfReader implements Reader {

    /**
     * Each entry of detectorResult.getPoints() is one symbol's corner set; entries 4 to 7 are
     * passed to the decoder as the corners to scan, along with lower and upper widths taken from x
     * distances between paired corners. Checksum and format failures from the decoder end the
     * whole call, even when more symbols were found.
     */
    private static Result[] decodeAll(com.google.zxing.BinaryBitmap image,
                                             Map<DecodeHintType, ?> hints,
                                             boolean multiple)
            throws ChecksumException, FormatException, NotFoundException {
        List<Result> results = new ArrayList<>();
        PDF417DetectorResult detectorResult = Detector.detect(image, hints, multiple);
        for (ResultPoint[] points : detectorResult.getPoints()) {
            DecoderResult decoderResult =
                    PDF417ScanningDecoder.decode(detectorResult.getBits(),
                            points[4],
                            points[5],
                            points[6],
                            points[7],
                            computeMinSkew(points),
                            computeMaxSkew(points));
            Result result = new Result(decoderResult.getText(),
                    decoderResult.getRawBytes(),
                    points,
                    com.google.zxing.BarcodeFormat.PDF_417);
            result.putMetadata(com.google.zxing.ResultMetadataType.ERROR_CORRECTION_LEVEL, decoderResult.getECLevel());
            com.google.zxing.pdf417.PDF417ResultMetadata pdf417ResultMetadata = (com.google.zxing.pdf417.PDF417ResultMetadata) decoderResult.getOther();
            if (pdf417ResultMetadata != null) {
                result.putMetadata(com.google.zxing.ResultMetadataType.PDF417_EXTRA_METADATA, pdf417ResultMetadata);
            }
            results.add(result);
        }
        return results.toArray(new Result[results.size()]);
    }

    /**
     * Takes the largest of four x distances between paired corners, two of them scaled by 17/18
     * with the multiplication done first; e.g. distances 10, 36, 12 and 18 give max(10, 34, 12,
     * 17) = 34. A missing corner contributes 0.
     */
    private static int computeMaxSkew(ResultPoint[] points) {
        return Math.max(Math.max(distanceBetween(points[0], points[4]),
                distanceBetween(points[6], points[2]) * 17 / 18),
                Math.max(distanceBetween(points[1], points[5]),
                        distanceBetween(points[7], points[3]) * 17 / 18));
    }

    /**
     * Absolute difference of the getX() values, truncated to int; 0 when either point is null.
     */
    private static int distanceBetween(ResultPoint point1, ResultPoint point2) {
        if (point1 == null || point2 == null) {
            return 0;
        }
        return (int) Math.abs(point1.getX() - point2.getX());
    }

    /**
     * Uses the same pairs and scaling as computeMaxSkew but takes the minimum, e.g. distances 10,
     * 36, 12 and 18 give 10.
     */
    private static int computeMinSkew(ResultPoint[] points) {
        return Math.min(Math.min(distanceOrMaxValue(points[0], points[4]),
                distanceOrMaxValue(points[6], points[2]) * 17 / 18),
                Math.min(distanceOrMaxValue(points[1], points[5]),
                        distanceOrMaxValue(points[7], points[3]) * 17 / 18));
    }

    /**
     * Works like distanceBetween, except that a missing corner yields Integer.MAX_VALUE instead of
     * 0.
     */
    private static int distanceOrMaxValue(ResultPoint point1, ResultPoint point2) {
        if (point1 == null || point2 == null) {
            return Integer.MAX_VALUE;
        }
        return (int) Math.abs(point1.getX() - point2.getX());
    }

    /**
     * Passes multiple=false so the detector looks for one symbol; an empty result becomes
     * NotFoundException rather than a null return.
     */
    @Override
    public Result decode(com.google.zxing.BinaryBitmap image,
                         Map<DecodeHintType, ?> hints)
            throws NotFoundException, FormatException, ChecksumException {
        Result[] results = decodeAll(image,
                hints,
                false);
        if (results == null || results.length == 0 || results[0] == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        return results[0];
    }

    /**
     * Delegates with null hints.
     */
    @Override
    public Result decode(com.google.zxing.BinaryBitmap image)
            throws NotFoundException, FormatException, ChecksumException {
        return decode(image, null);
    }

    @Override
    public void reset() {
    }
}
