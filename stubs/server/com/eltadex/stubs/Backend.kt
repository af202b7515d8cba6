// Stand-in for the app's backend: both of its base URLs (api.url: /Ambulance/*, /Content/*; upload.url:
// /api/uploadImage, /uploads/*) on one loopback MockWebServer, plus the Directions stand-in under
// /directions/. It keeps accounts, tokens, OTPs, uploads, contents and bookings in memory and answers
// every call of com.eltadex.network.VotestersApi. What the real server's admin does (approve an
// ambulance, assign a booking, edit a content page) is a plain call here; OTPs and reset passwords are
// "sent" by println and readable through lastOtp / lastSentPassword.
package com.eltadex.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.InetAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer

class Backend private constructor() {

    class Account(val id: String, val phoneNo: String) {
        var deviceId: String? = null
        var accessToken: String? = null // the latest issued; earlier ones stay valid until logout
        var otp: String? = null // the last OTP issued
        var otpPending = false // true while [otp] can still be used
        var otpVerify = false
        var password: String? = null
        var passwordSet = false
        var lastSentPassword: String? = null
        var profileUpdated = false
        var adminVerified = false
        var fullName: String? = null
        var email: String? = null
        var association: String? = null
        var type: String? = null
        var drivingLicence: String? = null
        var vehicleNo: String? = null
        var registrationNo: String? = null
        var profilePicture: String? = null
        var documents: List<String> = emptyList()
        var registrationImage: List<String> = emptyList()
        var dutyStatus: String? = null // FREE / OFFDUTY, null until the app sends one
        val locations: MutableList<LocationPost> = CopyOnWriteArrayList()
    }

    data class LocationPost(val lat: Double, val lng: Double)

    class Booking(
        val id: String, val ambulancePhone: String, val patientName: String, val patientPhone: String,
        val address: String, val lat: Double, val lng: Double,
    ) {
        var status = "ASSIGN_DRIVER"
        val statusHistory: MutableList<String> = CopyOnWriteArrayList(listOf("ASSIGN_DRIVER"))
    }

    class Upload(val name: String, val contentType: String, val bytes: ByteArray)

    private class HttpError(val code: Int, override val message: String) : Exception(message)

    private val server = MockWebServer()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val lock = Any()
    private val accounts = LinkedHashMap<String, Account>()
    private val tokens = HashMap<String, String>() // token -> phone
    private val bookings = LinkedHashMap<String, Booking>()
    private val uploads = LinkedHashMap<String, Upload>()
    private val requestLog = ArrayList<String>()
    private val contents = linkedMapOf(
        "TERMS_CONDITIONS" to page("Terms and Conditions"),
        "PRIVACY_POLICY" to page("Privacy Policy"),
        "HELP" to page("Help"),
        "CONTACT_US" to page("Contact Us"),
    )

    /** Base URL of both services, e.g. "http://127.0.0.1:PORT/". */
    val url: String get() = "http://127.0.0.1:${server.port}/"

    fun shutdown() = server.shutdown()

    // ---- what the real server's admin does ----

    fun approve(phone: String) = synchronized(lock) { existing(phone).adminVerified = true }

    /** Assigns a new booking (status ASSIGN_DRIVER) to the ambulance of [phone]; returns its id. */
    fun assignBooking(phone: String, patientName: String, patientPhone: String, address: String, lat: Double, lng: Double): String =
        synchronized(lock) {
            existing(phone)
            val b = Booking(newId(), phone.trim(), patientName, patientPhone, address, lat, lng)
            bookings[b.id] = b
            b.id
        }

    fun setContent(type: String, html: String) = synchronized(lock) { contents[type] = html }

    // ---- read access for tests (live objects; lists are safe to read concurrently) ----

    fun account(phone: String): Account? = synchronized(lock) { accounts[phone.trim()] }
    fun lastOtp(phone: String): String? = account(phone)?.otp
    fun lastSentPassword(phone: String): String? = account(phone)?.lastSentPassword
    fun dutyStatus(phone: String): String? = account(phone)?.dutyStatus
    fun locations(phone: String): List<LocationPost> = account(phone)?.locations?.toList() ?: emptyList()
    fun booking(id: String): Booking? = synchronized(lock) { bookings[id] }
    fun uploads(): List<Upload> = synchronized(lock) { uploads.values.toList() }
    /** Every request received, as "METHOD /path", in order. */
    fun requests(): List<String> = synchronized(lock) { requestLog.toList() }

    // ---- HTTP ----

    /** While true, every request's connection is dropped without an answer, as a lost network does. */
    @Volatile var offline = false

    private fun handle(req: RecordedRequest): MockResponse {
        if (offline) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
        val method = req.method ?: "GET"
        val path = req.requestUrl?.encodedPath ?: "/"
        synchronized(lock) { requestLog.add("$method $path") }
        if (path.startsWith("/directions/")) return DirectionsService.respond(req.requestUrl)
        return try {
            synchronized(lock) { route(method, path, req) }
        } catch (e: HttpError) {
            json(e.code, mapOf("message" to e.message, "statusCode" to e.code))
        } catch (e: RuntimeException) { // e.g. a malformed body
            json(500, mapOf("message" to "Server error: $e", "statusCode" to 500))
        }
    }

    private fun route(method: String, path: String, req: RecordedRequest): MockResponse = when ("$method $path") {
        "POST /Ambulance/Login" -> login(form(req))
        "POST /Ambulance/OtpVerification" -> verifyOtp(form(req))
        "POST /Ambulance/otpResend" -> resendOtp(form(req))
        "POST /Ambulance/forgotPassword" -> forgotPassword(form(req))
        "POST /Ambulance/passwordLogin" -> passwordLogin(form(req))
        "PUT /Ambulance/setPassword" -> auth(req) { a, t -> setPassword(a, t, form(req)) }
        "PUT /Ambulance/changePassword" -> auth(req) { a, t -> changePassword(a, t, form(req)) }
        "POST /Ambulance/accessTokenLogin" -> auth(req) { a, t -> ok("Logged in", loginData(a, t)) }
        "PUT /Ambulance/editAmbulance" -> auth(req) { a, t -> editProfile(a, t, req.body.readUtf8()) }
        "PUT /Ambulance/logout" -> auth(req) { _, t -> tokens.remove(t); ok("Logged out") }
        "POST /Ambulance/dutyStatus" -> auth(req) { a, _ -> dutyStatus(a, form(req)) }
        "POST /Ambulance/updateLocation" -> auth(req) { a, _ -> updateLocation(a, form(req)) }
        "POST /Ambulance/getBookings" -> auth(req) { a, _ -> currentBooking(a) }
        "POST /Ambulance/statusUpdate" -> auth(req) { a, _ -> statusUpdate(a, form(req)) }
        "POST /api/uploadImage" -> uploadImage(req)
        "GET /Content/listContent" -> content(req.requestUrl?.queryParameter("type"))
        else -> if (method == "GET" && path.startsWith("/uploads/")) serveUpload(path.removePrefix("/uploads/"))
        else throw HttpError(404, "No route for $method $path")
    }

    private fun login(f: Map<String, String>): MockResponse {
        val phone = required(f, "phoneNo")
        var a = accounts[phone]
        return when (f["type"]) {
            "0" -> {
                if (a == null) a = Account(newId(), phone).also { accounts[phone] = it }
                a.deviceId = f["deviceId"]
                sendOtp(a)
                ok("OTP sent to $phone", loginData(a, issueToken(a)))
            }
            "1" -> {
                if (a == null || !a.otpVerify) throw HttpError(400, "This number is not registered, please sign up")
                a.deviceId = f["deviceId"]
                ok("Logged in", loginData(a, issueToken(a)))
            }
            else -> throw HttpError(400, "type must be 0 (register) or 1 (login)")
        }
    }

    private fun verifyOtp(f: Map<String, String>): MockResponse {
        val a = accounts[required(f, "phoneNo")] ?: throw HttpError(400, "This number is not registered")
        if (!a.otpPending || a.otp != required(f, "otp")) throw HttpError(400, "Invalid OTP")
        a.otpPending = false
        a.otpVerify = true
        return ok("OTP verified", loginData(a, issueToken(a)))
    }

    private fun resendOtp(f: Map<String, String>): MockResponse {
        val a = accounts[required(f, "phoneNo")] ?: throw HttpError(400, "This number is not registered")
        if (a.otpVerify) throw HttpError(400, "This number is already verified")
        sendOtp(a)
        return ok("OTP sent to ${a.phoneNo}")
    }

    private fun forgotPassword(f: Map<String, String>): MockResponse {
        val a = accounts[required(f, "phoneNo")]
        if (a == null || !a.otpVerify) throw HttpError(400, "This number is not registered")
        val pw = newPassword()
        a.password = pw
        a.passwordSet = true
        a.lastSentPassword = pw
        println("[Backend] new password for ${f["countryCode"].orEmpty()} ${a.phoneNo}: $pw")
        return ok("A new password has been sent to your phone")
    }

    private fun passwordLogin(f: Map<String, String>): MockResponse {
        val a = accounts[required(f, "phoneNo")]
        if (a == null || !a.passwordSet || a.password != required(f, "password")) throw HttpError(400, "Invalid phone number or password")
        a.deviceId = f["deviceId"]
        return ok("Logged in", loginData(a, issueToken(a)))
    }

    private fun setPassword(a: Account, token: String, f: Map<String, String>): MockResponse {
        val pw = required(f, "password")
        if (!a.otpVerify) throw HttpError(400, "Verify your phone number first")
        a.password = pw
        a.passwordSet = true
        return ok("Password set", loginData(a, token))
    }

    private fun changePassword(a: Account, token: String, f: Map<String, String>): MockResponse {
        val old = required(f, "password")
        val new = required(f, "newPassword")
        if (!a.passwordSet || a.password != old) throw HttpError(400, "Old password is incorrect")
        a.password = new
        return ok("Password changed", loginData(a, token))
    }

    /** Body is a LoginSendData: absent/null fields keep their value, lists are replaced when non-empty. */
    private fun editProfile(a: Account, token: String, body: String): MockResponse {
        val o = try {
            gson.fromJson(body, JsonObject::class.java)
        } catch (e: RuntimeException) {
            null
        } ?: throw HttpError(400, "JSON body expected")
        fun str(k: String): String? = o.get(k)?.takeUnless(JsonElement::isJsonNull)?.asString
        fun list(k: String): List<String>? = o.get(k)?.takeIf(JsonElement::isJsonArray)?.asJsonArray
            ?.map { it.asString }?.takeIf { it.isNotEmpty() }
        str("fullName")?.let { a.fullName = it }
        str("email")?.let { a.email = it }
        str("association")?.let { a.association = it }
        str("type")?.let { a.type = it }
        str("drivingLicence")?.let { a.drivingLicence = it }
        str("vehicleNo")?.let { a.vehicleNo = it }
        str("registrationNo")?.let { a.registrationNo = it }
        str("profilePicture")?.let { a.profilePicture = it }
        list("documents")?.let { a.documents = it }
        list("registrationImage")?.let { a.registrationImage = it }
        str("password")?.takeIf { it.isNotBlank() }?.let { a.password = it; a.passwordSet = true }
        a.profileUpdated = true
        return ok("Profile updated", loginData(a, token))
    }

    private fun dutyStatus(a: Account, f: Map<String, String>): MockResponse {
        val status = required(f, "status")
        if (status !in setOf("FREE", "OFFDUTY")) throw HttpError(400, "status must be FREE or OFFDUTY")
        a.dutyStatus = status
        return ok("Duty status updated")
    }

    private fun updateLocation(a: Account, f: Map<String, String>): MockResponse {
        val lat = f["lat"]?.trim()?.toDoubleOrNull()
        val lng = f["lng"]?.trim()?.toDoubleOrNull()
        if (lat == null || lng == null || lat !in -90.0..90.0 || lng !in -180.0..180.0) throw HttpError(400, "lat and lng must be valid coordinates")
        a.locations.add(LocationPost(lat, lng))
        return ok("Location updated")
    }

    private fun currentBooking(a: Account): MockResponse {
        val b = bookings.values.firstOrNull { it.ambulancePhone == a.phoneNo && it.status != "COMPLETE" }
            ?: return ok("No booking assigned")
        return ok("Booking", bookingData(b))
    }

    private fun statusUpdate(a: Account, f: Map<String, String>): MockResponse {
        val b = bookings[required(f, "bookingId")] ?: throw HttpError(404, "Booking not found")
        val status = required(f, "status")
        if (b.ambulancePhone != a.phoneNo) throw HttpError(403, "This booking is not assigned to you")
        if (status !in BOOKING_STATUSES) throw HttpError(400, "Unknown status $status")
        if (b.status == "COMPLETE") throw HttpError(400, "This booking is already complete")
        b.status = status
        b.statusHistory.add(status)
        return ok("Status updated", bookingData(b))
    }

    private fun uploadImage(req: RecordedRequest): MockResponse {
        val boundary = req.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
            ?: throw HttpError(400, "multipart/form-data body expected")
        MultipartReader(req.body, boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val bytes = part.body.readByteArray()
                if (param(disposition, "name") != "image") continue
                val file = (param(disposition, "filename") ?: "image").replace(Regex("[^A-Za-z0-9._-]"), "_")
                val name = "${uploads.size + 1}-$file"
                uploads[name] = Upload(name, part.headers["Content-Type"] ?: "application/octet-stream", bytes)
                return json(200, mapOf("success" to "true", "message" to "Image uploaded",
                    "data" to mapOf("original" to "${url}uploads/$name")))
            }
        }
        throw HttpError(400, "No part named image")
    }

    private fun serveUpload(name: String): MockResponse {
        val u = uploads[name] ?: throw HttpError(404, "No such upload")
        return MockResponse().setHeader("Content-Type", u.contentType).setBody(Buffer().write(u.bytes))
    }

    private fun content(type: String?): MockResponse {
        val html = contents[type] ?: throw HttpError(404, "Unknown content type ${type.orEmpty()}")
        return ok("Content", mapOf("description" to html))
    }

    // ---- helpers (called under lock) ----

    private fun <T> auth(req: RecordedRequest, block: (Account, String) -> T): T {
        val header = req.getHeader("authorization")?.trim().orEmpty()
        val token = if (header.startsWith("bearer ", ignoreCase = true)) header.substring(7).trim() else header
        val account = tokens[token]?.let { accounts[it] } ?: throw HttpError(401, "Unauthorized: invalid or missing access token")
        return block(account, token)
    }

    private fun form(req: RecordedRequest): Map<String, String> =
        req.body.readUtf8().split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private fun required(f: Map<String, String>, key: String): String =
        f[key]?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(400, "$key is required")

    private fun param(header: String, key: String): String? =
        Regex("""(?:^|;)\s*$key="([^"]*)"""").find(header)?.groupValues?.get(1)

    private fun existing(phone: String) = accounts[phone.trim()] ?: throw IllegalArgumentException("No account for $phone")

    private fun issueToken(a: Account): String {
        val token = hex(16)
        tokens[token] = a.phoneNo
        a.accessToken = token
        return token
    }

    private fun sendOtp(a: Account) {
        a.otp = (1000 + random.nextInt(9000)).toString()
        a.otpPending = true
        println("[Backend] OTP for ${a.phoneNo}: ${a.otp}")
    }

    /** Meets the app's password rule: a digit, an upper-case letter and one of @#$%^&+=!. */
    private fun newPassword(): String {
        fun pick(chars: String) = chars[random.nextInt(chars.length)]
        return "" + pick("ABCDEFGHJKLMNPQRSTUVWXYZ") +
            (1..4).map { pick("abcdefghijkmnopqrstuvwxyz23456789") }.joinToString("") +
            pick("23456789") + pick("@#$%&+=!")
    }

    private fun newId() = hex(12)

    private fun hex(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun loginData(a: Account, token: String): Map<String, Any?> = mapOf(
        "_id" to a.id, "accessToken" to token, "phoneNo" to a.phoneNo,
        "fullName" to a.fullName, "email" to a.email, "association" to a.association, "type" to a.type,
        "drivingLicence" to a.drivingLicence, "vehicleNo" to a.vehicleNo, "registrationNo" to a.registrationNo,
        "profilePicture" to a.profilePicture, "documents" to a.documents, "registrationImage" to a.registrationImage,
        "otpVerify" to a.otpVerify, "passwordSet" to a.passwordSet,
        "profileUpdated" to a.profileUpdated, "adminVerified" to a.adminVerified,
    )

    private fun bookingData(b: Booking): Map<String, Any?> = mapOf(
        "_id" to b.id, "ambulanceId" to accounts[b.ambulancePhone]?.id, "name" to b.patientName,
        "phoneNo" to b.patientPhone, "address" to b.address, "status" to b.status,
        "location" to mapOf("type" to "Point", "coordinates" to listOf(b.lng, b.lat)),
    )

    private fun ok(message: String, data: Any? = null) = json(200, mapOf("statusCode" to 200, "message" to message, "data" to data))

    private fun json(code: Int, body: Map<String, Any?>): MockResponse = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

    companion object {
        val BOOKING_STATUSES = setOf("ASSIGN_DRIVER", "START", "REACHED", "REACHED_HOSPITAL", "COMPLETE")

        /** Starts a fresh backend on a free loopback port. */
        fun start(): Backend = Backend().apply {
            server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
            }
            server.start(InetAddress.getByName("127.0.0.1"), 0)
        }

        private fun page(name: String) =
            "<html><body><h1>$name</h1><p>This is the $name page.</p></body></html>"
    }
}
