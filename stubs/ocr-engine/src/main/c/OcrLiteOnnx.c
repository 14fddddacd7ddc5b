/*
 * Stand-in for libOcrLiteOnnx, the native OcrLiteOnnx engine that no registry serves.
 * OcrHelper loads this library before any engine is made; recognition itself runs in the
 * Java OcrEngine stand-in, which hands it on to tesseract.
 */
const char *ocr_lite_onnx_stand_in = "OcrLiteOnnx stand-in";
