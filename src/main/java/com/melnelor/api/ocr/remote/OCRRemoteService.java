package com.melnelor.api.ocr.remote;

/**
 * The remote face of the OCR component, implemented by OCRController; no caller uses its members.
 */
public interface OCRRemoteService {
}
