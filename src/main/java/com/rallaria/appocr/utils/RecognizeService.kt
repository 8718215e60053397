/*
 * Wraps the OCR SDK's recognisers so that each one takes a photo path and reports to a
 * ServiceListener. Every recogniser builds its request with params, which attaches the file, and
 * passes the callback from answer, which forwards the outcome. recAccurate is the only one that
 * takes a loading dialog: it shows the dialog before the request, and answer dismisses it on
 * either outcome. The ID-card call alone adds a parameter, the card side, before sending.
 */
package com.rallaria.appocr.utils

import android.content.Context
import com.baidu.ocr.sdk.OCR
import com.baidu.ocr.sdk.OnResultListener
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.OcrRequestParams
import com.baidu.ocr.sdk.model.OcrResponseResult
import com.rallaria.appocr.widget.CustomLoadingDialog
import java.io.File

/**
 * One OCR call per recogniser. Success hands the result JSON on with a non-null code (0), failure
 * the error's message with a null code.
 */
object RecognizeService {

    /**
     * Callers tell success from failure by code alone: result is JSON when code is 0, and an error
     * message when code is null.
     */
    interface ServiceListener {
        fun onResult(result: String?, code: Int?)
    }

    /**
     * A null dialog skips both the show and the dismiss, and the recognition still runs.
     */
    fun recAccurate(ctx: Context, filePath: String, listener: ServiceListener, dialog: CustomLoadingDialog?) {
        dialog?.show()
        OCR.getInstance(ctx).recognizeAccurate(params(filePath), answer(listener, dialog))
    }

    fun recGeneralEnhanced(ctx: Context, filePath: String, listener: ServiceListener) {
        OCR.getInstance(ctx).recognizeGeneralEnhanced(params(filePath), answer(listener))
    }

    fun recWebimage(ctx: Context, filePath: String, listener: ServiceListener) {
        OCR.getInstance(ctx).recognizeWebimage(params(filePath), answer(listener))
    }

    fun recBankCard(ctx: Context, filePath: String, listener: ServiceListener) {
        OCR.getInstance(ctx).recognizeBankCard(params(filePath), answer(listener))
    }

    fun recVehicleLicense(ctx: Context, filePath: String, listener: ServiceListener) {
        OCR.getInstance(ctx).recognizeVehicleLicense(params(filePath), answer(listener))
    }

    fun recDrivingLicense(ctx: Context, filePath: String, listener: ServiceListener) {
        OCR.getInstance(ctx).recognizeDrivingLicense(params(filePath), answer(listener))
    }

    fun recLicensePlate(ctx: Context, filePath: String, listener: ServiceListener) {
        OCR.getInstance(ctx).recognizeLicensePlate(params(filePath), answer(listener))
    }

    fun recBusinessLicense(ctx: Context, filePath: String, listener: ServiceListener) {
        OCR.getInstance(ctx).recognizeBusinessLicense(params(filePath), answer(listener))
    }

    fun recPassport(ctx: Context, filePath: String, listener: ServiceListener) {
        OCR.getInstance(ctx).recognizePassport(params(filePath), answer(listener))
    }

    fun recReceipt(ctx: Context, filePath: String, listener: ServiceListener) {
        OCR.getInstance(ctx).recognizeReceipt(params(filePath), answer(listener))
    }

    fun recVatInvoice(ctx: Context, filePath: String, listener: ServiceListener) {
        OCR.getInstance(ctx).recognizeVatInvoice(params(filePath), answer(listener))
    }

    fun recHandwriting(ctx: Context, filePath: String, listener: ServiceListener) {
        OCR.getInstance(ctx).recognizeHandwriting(params(filePath), answer(listener))
    }

    fun recBusinessCard(ctx: Context, filePath: String, listener: ServiceListener) {
        OCR.getInstance(ctx).recognizeBusinessCard(params(filePath), answer(listener))
    }

    /**
     * idCardSide is "front" or "back".
     */
    fun recIDCard(ctx: Context, idCardSide: String, filePath: String, listener: ServiceListener) {
        val params = params(filePath)
        // Added after params so the side travels with the same request that carries the image
        // file.
        params.putParam("id_card_side", idCardSide)
        OCR.getInstance(ctx).recognizeIDCard(params, answer(listener))
    }

    /**
     * Wraps the path in a File without checking it; a missing or unreadable file reaches the
     * listener through onError.
     */
    private fun params(filePath: String) = OcrRequestParams().apply { setImageFile(File(filePath)) }

    /**
     * The dialog defaults to null, so every recogniser except recAccurate gets a callback that
     * touches no dialog.
     */
    private fun answer(listener: ServiceListener, dialog: CustomLoadingDialog? = null) =
        object : OnResultListener<OcrResponseResult> {
            override fun onResult(result: OcrResponseResult) {
                // Dismissed before the listener runs, so anything the listener shows is not hidden
                // under the loading dialog.
                dialog?.dismiss()
                listener.onResult(result.jsonRes, 0)
            }

            override fun onError(error: OCRError) {
                dialog?.dismiss()
                listener.onResult(error.message, null)
            }
        }
}
