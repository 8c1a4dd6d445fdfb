package standin.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the telehealth service (the appointment, scheduling, intake, payment, report and
 * feedback API behind app.api.*), which can't be had here. WebAppStandIn serves it on the web API's port,
 * under the service's own paths (/api/vN/patients/..., teams/..., surveys/...), to requests that
 * carry an account's auth token; a patient's paths must name that account's public id. Every
 * answer is the service's envelope {success, code, message, result}; a refused request is
 * {success: false, code} with the service's error code.
 * <p>
 * What a clinic does on its side is done through the public methods: clinicians and their
 * availability, the catalogs the service offers (reasons for a visit, symptoms, health-history
 * choices, communication modes, the feedback survey), a clinician starting and closing a
 * consultation, booking a follow-up or canceling an appointment. Everything else is state kept from the app's
 * requests: profiles, slot locks, appointments with their reasons, symptoms, notes, EKGs,
 * health details, intake form and feedback, and the consultation reports. Payment: a card's
 * nonce is charged at the payment gateway stand-in, whose client tokens the service hands out and
 * which declines every sale, so a card payment never goes through (a card booking is kept unpaid, a
 * retry answers PAYMENT_FAILED); credits pay while the account's plan has teleconsultation
 * credits left (its plan's welnoniaCredits, which a payment takes one from).
 */
public final class TeleHealthStandIn {

    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT);
    private static final DateTimeFormatter SLOT_TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
    private static final int SLOT_MINUTES = 30;
    private static final long LOCK_MILLIS = 10 * 60_000L;
    private static final String[] HISTORY_SECTIONS = {"medicalHistory", "surgicalHistory", "familyHistory", "socialHistory"};

    /** The service's settings: its time windows (minutes) and consultation prices. */
    private final JsonObject configuration = new JsonObject();
    private final Map<String, JsonElement> catalogs = new HashMap<>();
    private final Map<String, JsonObject> clinicians = new LinkedHashMap<>();
    private final List<JsonObject> blocks = new ArrayList<>();
    private final Map<String, JsonObject> locks = new HashMap<>();
    private final Map<String, JsonObject> profiles = new HashMap<>();
    private final Map<String, JsonObject> appointments = new LinkedHashMap<>();
    private final Map<String, JsonObject> healthDetails = new HashMap<>();
    private final PaymentGatewayStandIn payments;

    TeleHealthStandIn(PaymentGatewayStandIn payments) {
        this.payments = payments;
        configuration.addProperty("waitingRoomEnabledTime", 10);
        configuration.addProperty("editEkgMaxTime", 60);
        configuration.addProperty("chatTechnicalErrorExpirationTime", 10);
        configuration.addProperty("changeCommunicationModeMaxTime", 60);
        configuration.addProperty("editHealthDetailsMaxTime", 60);
        configuration.addProperty("rescheduleConsultationMaxTime", 24);
        configuration.addProperty("editNotesMaxTime", 60);
        configuration.addProperty("callStartsInNotificationTimeV1", 5);
        configuration.addProperty("cancelConsultationPaymentAlertMaxTime", 24);
        configuration.addProperty("editContactNumberMaxTime", 60);
        configuration.addProperty("generalAppointmentCost", "49");
        configuration.addProperty("followUpAppointmentCost", "29");
        configuration.add("restrictedStates", new JsonArray());
    }

    /** Whether a path (below the API's version) belongs to this service. */
    static boolean serves(String path) {
        String first = path.split("/")[0];
        return first.equals("patients") || first.equals("patient") || first.equals("teams") || first.equals("surveys")
                || first.equals("payment") || first.equals("communication-modes") || first.equals("appointment-price-info");
    }

    // ---- the clinic's side ----

    /**
     * Stocks a catalog: "reasons", "symptoms", "communication-modes", "survey" (its questions) hold
     * arrays of the service's rows; "healthdetails" holds the health-history choices (an object of
     * medicalHistory, surgicalHistory, familyHistory, socialHistory arrays and a medications object).
     */
    public synchronized void stock(String catalog, JsonElement rows) {
        catalogs.put(catalog, rows.deepCopy());
    }

    /** A clinician of a team who sees patients of a region ("ALL" for every region). */
    public synchronized void addClinician(String teamId, String memberId, String firstName, String lastName, String region) {
        JsonObject clinician = new JsonObject();
        clinician.addProperty("teamId", teamId);
        clinician.addProperty("memberId", memberId);
        clinician.addProperty("firstName", firstName);
        clinician.addProperty("lastName", lastName);
        clinician.addProperty("region", region);
        clinicians.put(memberId, clinician);
    }

    /** A block of time in which the clinician takes appointments, in slots of 30 minutes. */
    public synchronized void addAvailability(String memberId, Instant start, Instant end) {
        JsonObject block = new JsonObject();
        block.addProperty("availabilityId", UUID.randomUUID().toString());
        block.addProperty("memberId", memberId);
        block.addProperty("start", start.toEpochMilli());
        block.addProperty("end", end.toEpochMilli());
        blocks.add(block);
    }

    /** The patient's appointments as the service keeps them. */
    public synchronized List<JsonObject> appointmentsOf(String patientId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject appointment : appointments.values()) {
            if (patientId.equals(appointment.get("patientId").getAsString())) {
                list.add(appointment.deepCopy());
            }
        }
        return list;
    }

    /**
     * The clinician opens the consultation: it is in progress, and the patient can join it with
     * the chat conversation and the video session that the clinician's side made for it.
     */
    public synchronized void startConsultation(String appointmentId, String conversationId, String chatToken,
                                               String videoApiKey, String videoSessionId, String videoToken) {
        JsonObject appointment = appointments.get(appointmentId);
        setStatus(appointment, 3);
        // The clinician calls the patient (2); a closed consultation ends the call (3).
        appointment.addProperty("physicianCallStatus", 2);
        appointment.addProperty("actualStartDateTime", System.currentTimeMillis());
        JsonObject chat = new JsonObject();
        chat.addProperty("conversationId", conversationId);
        chat.addProperty("token", chatToken);
        appointment.add("chat", chat);
        JsonObject video = new JsonObject();
        video.addProperty("apiKey", videoApiKey);
        video.addProperty("sessionId", videoSessionId);
        video.addProperty("token", videoToken);
        appointment.add("video", video);
    }

    /**
     * The clinician closes the consultation with its summary: the appointment is completed and its
     * report (a PDF of the summary) can be downloaded.
     */
    public synchronized void completeConsultation(String appointmentId, String summaryNotes, String treatmentPlan, String heartRateCondition) {
        JsonObject appointment = appointments.get(appointmentId);
        setStatus(appointment, 4);
        appointment.addProperty("physicianCallStatus", 3);
        appointment.addProperty("actualEndDateTime", System.currentTimeMillis());
        appointment.addProperty("isOverReadReportCompleted", true);
        JsonObject encounter = new JsonObject();
        encounter.addProperty("id", UUID.randomUUID().toString());
        encounter.addProperty("appointmentId", appointmentId);
        encounter.addProperty("patientId", appointment.get("patientId").getAsString());
        encounter.addProperty("consultationSummaryNotes", summaryNotes);
        encounter.addProperty("treatmentPlan", treatmentPlan);
        encounter.addProperty("heartRateCondition", heartRateCondition);
        encounter.addProperty("heartRateConditionId", 1);
        encounter.addProperty("isFollowUp", false);
        encounter.addProperty("isOverReadReportAvailable", true);
        JsonObject physician = appointment.getAsJsonObject("physician");
        encounter.addProperty("reportPreparedBy", physician.get("firstName").getAsString() + " " + physician.get("lastName").getAsString());
        encounter.addProperty("encounterDate", appointment.get("actualEndDateTime").getAsLong());
        appointment.add("encounter", encounter);
    }

    /** The clinician books a follow-up of a consultation; it is due to be paid by the patient. */
    public synchronized String bookFollowUp(String appointmentId, Instant start) {
        JsonObject previous = appointments.get(appointmentId);
        JsonObject physician = previous.getAsJsonObject("physician");
        JsonObject followUp = newAppointment(previous.get("patientId").getAsString(), clinicians.get(physician.get("memberId").getAsString()),
                start.toEpochMilli(), start.toEpochMilli() + SLOT_MINUTES * 60_000L, null);
        followUp.addProperty("appointmentTypeId", 2);
        followUp.addProperty("appointmentType", "FollowUp");
        followUp.addProperty("paymentRequired", true);
        followUp.addProperty("estimatedCost", Double.parseDouble(configuration.get("followUpAppointmentCost").getAsString()));
        copy(previous, followUp, "appointmentChannelTypeId", "appointmentChannelType", "appointmentChannelTypeDisplayText", "country", "region", "phone");
        previous.addProperty("isFollowUpCreated", true);
        return followUp.get("appointmentId").getAsString();
    }

    /** The clinician cancels an appointment (canceled, by the physician). */
    public synchronized void cancelByClinician(String appointmentId) {
        setStatus(appointments.get(appointmentId), 5);
        appointments.get(appointmentId).addProperty("cancellationType", 2);
    }

    // ---- the API ----

    synchronized WebAppStandIn.Response handle(String method, String path, Map<String, String> query, JsonObject account, String body) {
        String[] s = path.split("/");
        String patientId = account.get("public_id").getAsString();
        switch (s[0]) {
            case "appointment-price-info": {
                JsonObject price = new JsonObject();
                price.add("generalAppointmentCost", configuration.get("generalAppointmentCost"));
                price.add("followupAppointmentCost", configuration.get("followUpAppointmentCost"));
                return ok(price);
            }
            case "surveys": {
                JsonObject questions = new JsonObject();
                questions.add("surveyQuestions", catalog("survey"));
                return ok(questions);
            }
            case "communication-modes":
                return ok(catalog("communication-modes"));
            case "teams":
                return s[s.length - 1].equals("communication-modes") ? ok(catalog("communication-modes"))
                        : ok(availability(s.length == 5 ? s[3] : null, query, zone(query.get("timeZone"))));
            case "payment": {
                // patients/{id}/teams/{team}/region/{region}/generateclienttoken: the gateway's client
                // token for the patient.
                JsonObject token = new JsonObject();
                token.addProperty("clientToken", payments.clientToken(patientId));
                return ok(token);
            }
            default:
                break;
        }
        if (s.length < 3 || !s[1].equals(patientId)) {
            return fail(1014, "no such patient");
        }
        JsonObject bodyJson = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String sub = s[2].equals("appointment") ? "appointments" : s[2];
        if (sub.equals("profile")) {
            if (method.equals("POST")) {
                JsonObject profile = profiles.computeIfAbsent(patientId, k -> new JsonObject());
                for (Map.Entry<String, JsonElement> field : bodyJson.entrySet()) {
                    if (!field.getValue().isJsonNull()) {
                        profile.add(field.getKey(), field.getValue());
                    }
                }
                profile.addProperty("patientId", patientId);
                return ok(null);
            }
            return profiles.containsKey(patientId) ? ok(profiles.get(patientId)) : fail(1014, "no profile");
        }
        if (sub.equals("configuration")) {
            JsonObject config = configuration.deepCopy();
            config.addProperty("healthDetailsCreated", healthDetails.containsKey(patientId));
            return ok(config);
        }
        if (sub.equals("reasons")) {
            return ok(catalog("reasons"));
        }
        if (sub.equals("symptoms")) {
            return ok(symptoms(query.get("appointmentId") == null ? null : appointments.get(query.get("appointmentId"))));
        }
        if (sub.equals("healthdetails")) {
            return ok(healthDetailsOf(patientId));
        }
        if (sub.equals("encounters")) {
            // encounters/overread-report/download
            JsonObject appointment = appointments.get(bodyJson.get("appointmentId").getAsString());
            if (appointment == null || !appointment.has("encounter")) {
                return fail(1035, "no encounter summary");
            }
            return ok(new com.google.gson.JsonPrimitive(Base64.getEncoder().encodeToString(report(appointment, zone(bodyJson)))));
        }
        if (!sub.equals("appointments")) {
            return fail(404, "no " + path);
        }
        if (s.length == 3) {
            return method.equals("POST") ? book(account, bodyJson) : list(patientId, query);
        }
        if (s[3].equals("slots")) {
            return s.length == 5 ? lock(patientId, query.get("teamId"), query.get("memberId"), bodyJson) : release(s[4]);
        }
        JsonObject appointment = appointments.get(s[3]);
        if (appointment == null || !appointment.get("patientId").getAsString().equals(patientId)) {
            return fail(1003, "no such appointment");
        }
        String action = s.length > 4 ? String.join("/", java.util.Arrays.copyOfRange(s, 4, s.length)) : "";
        return appointmentAction(method, action, account, appointment, bodyJson, query);
    }

    private WebAppStandIn.Response appointmentAction(String method, String action, JsonObject account, JsonObject appointment, JsonObject body,
                                                     Map<String, String> query) {
        String patientId = appointment.get("patientId").getAsString();
        switch (action) {
            case "":
                if (method.equals("GET")) {
                    return ok(view(appointment, zone(query.get("timeZone"))));
                }
                if (method.equals("DELETE")) {
                    if (status(appointment) != 1) {
                        return fail(1025, "the appointment can't be canceled");
                    }
                    setStatus(appointment, 5);
                    // The patient's own cancel: types 1 to 4 tell of a failed payment (1), the clinician (2, 4) and no availability (3).
                    appointment.addProperty("cancellationType", 5);
                    appointment.addProperty("closedReasonType", 1);
                    appointment.addProperty("cancellationReason", query.get("reason"));
                    return ok(null);
                }
                return reschedule(appointment, body);
            case "notes":
                appointment.add("notesToCardiologist", body.get("notes"));
                return ok(null);
            case "devicecalendar": {
                JsonArray calendars = appointment.getAsJsonArray("deviceCalendars");
                calendars.add(body);
                return ok(body);
            }
            case "call/connect/status":
                appointment.addProperty("patientConnected", true);
                return ok(null);
            case "callstatus": {
                JsonObject status = new JsonObject();
                status.addProperty("appointmentId", appointment.get("appointmentId").getAsString());
                status.addProperty("appointmentStatusId", status(appointment));
                status.add("appointmentStatus", appointment.get("appointmentStatus"));
                status.add("appointmentStatusDisplayName", appointment.get("appointmentStatusDisplayName"));
                status.addProperty("physicianCallStatus", appointment.has("physicianCallStatus") ? appointment.get("physicianCallStatus").getAsInt() : 0);
                return ok(status);
            }
            case "chat/token":
            case "av/token": {
                JsonObject session = new JsonObject();
                if (!appointment.has("chat")) {
                    return fail(1078, "the consultation has not started");
                }
                session.add("conversationId", appointment.getAsJsonObject("chat").get("conversationId"));
                JsonObject source = action.equals("chat/token") ? appointment.getAsJsonObject("chat") : appointment.getAsJsonObject("video");
                session.add("token", source.get("token"));
                if (action.equals("av/token")) {
                    session.add("apiKey", source.get("apiKey"));
                    session.add("sessionId", source.get("sessionId"));
                }
                return ok(session);
            }
            case "channeltype":
                setChannel(appointment, body.get("appointmentChannelType").getAsInt());
                return ok(null);
            case "reasons":
                appointment.addProperty("appointmentReasonUserResponse", reasons(body.get("data").getAsString()));
                appointment.addProperty("visitReason", selectedReason(body.get("data").getAsString()));
                return ok(null);
            case "ekg":
                for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                    appointment.add(field.getKey(), field.getValue());
                }
                return ok(null);
            case "medicalhistory":
            case "surgicalhistory":
            case "familyhistory":
            case "socialhistory":
            case "medications":
            case "healthdetails":
                saveHealthDetails(patientId, action, body);
                return ok(null);
            case "intakeform": {
                if (method.equals("POST")) {
                    JsonObject form = new JsonObject();
                    form.addProperty("id", UUID.randomUUID().toString());
                    form.addProperty("appointmentId", appointment.get("appointmentId").getAsString());
                    form.addProperty("submittedDate", LocalDateTime.now(zone(query.get("timeZone"))).format(LOCAL));
                    form.add("data", body.get("data"));
                    appointment.add("intakeFormResponse", form);
                }
                return appointment.has("intakeFormResponse") && !appointment.get("intakeFormResponse").isJsonNull()
                        ? ok(appointment.get("intakeFormResponse")) : fail(1034, "no intake form");
            }
            case "surveys": {
                if (status(appointment) != 4) {
                    return fail(1009, "the consultation is not completed");
                }
                if (appointment.get("isFeedbackSubmitted").getAsBoolean()) {
                    return fail(1009, "feedback was given");
                }
                JsonObject feedback = body.deepCopy();
                feedback.addProperty("id", UUID.randomUUID().toString());
                feedback.addProperty("appointmentId", appointment.get("appointmentId").getAsString());
                feedback.addProperty("participantId", patientId);
                feedback.add("physicianId", appointment.getAsJsonObject("physician").get("memberId"));
                feedback.add("teamId", appointment.getAsJsonObject("physician").get("teamId"));
                feedback.addProperty("status", 1);
                feedback.addProperty("isDeleted", false);
                appointment.add("feedback", feedback);
                appointment.addProperty("isFeedbackSubmitted", true);
                appointment.addProperty("feedbackSubmittedDate", LocalDateTime.now().format(LOCAL));
                return ok(feedback);
            }
            case "consultations": {
                if (!appointment.has("encounter")) {
                    return fail(1035, "no encounter summary");
                }
                JsonObject summary = new JsonObject();
                summary.add("appointmentId", appointment.get("appointmentId"));
                summary.addProperty("patientId", patientId);
                JsonObject encounter = appointment.getAsJsonObject("encounter").deepCopy();
                encounter.addProperty("encounterDate", local(encounter.get("encounterDate").getAsLong(), zone(query.get("timeZone"))));
                summary.add("encounterDetails", encounter);
                return ok(summary);
            }
            case "retrypayment":
                return pay(account, appointment, body);
            default:
                return fail(404, "no " + action);
        }
    }

    // ---- scheduling ----

    private JsonObject availability(String memberId, Map<String, String> query, ZoneId zone) {
        long now = System.currentTimeMillis();
        long from = query.get("startDate") == null ? now : Math.max(now, parse(query.get("startDate"), zone));
        long to = query.get("endDate") == null ? now + 14L * 86_400_000L : parse(query.get("endDate"), zone);
        String region = query.get("region");
        Map<String, JsonArray> byDate = new java.util.TreeMap<>();
        JsonArray immediate = new JsonArray();
        for (JsonObject block : blocks) {
            JsonObject clinician = clinicians.get(block.get("memberId").getAsString());
            if ((memberId != null && !memberId.equals(clinician.get("memberId").getAsString()))
                    || (region != null && !region.equals("ALL") && !clinician.get("region").getAsString().equals("ALL")
                    && !clinician.get("region").getAsString().equals(region))) {
                continue;
            }
            for (long start = block.get("start").getAsLong(); start + SLOT_MINUTES * 60_000L <= block.get("end").getAsLong(); start += SLOT_MINUTES * 60_000L) {
                long end = start + SLOT_MINUTES * 60_000L;
                if (end <= from || start >= to || taken(clinician.get("memberId").getAsString(), start, null)) {
                    continue;
                }
                JsonObject slot = new JsonObject();
                slot.addProperty("slotStartTime", local(start, zone));
                slot.addProperty("slotEndTime", local(end, zone));
                slot.addProperty("slotStatus", 1);
                slot.addProperty("slotTiming", Instant.ofEpochMilli(start).atZone(zone).format(SLOT_TIME) + "-"
                        + Instant.ofEpochMilli(end).atZone(zone).format(SLOT_TIME));
                if (start <= now) {
                    immediate.add(slot);
                } else if (!contains(byDate.computeIfAbsent(local(start, zone).substring(0, 10), k -> new JsonArray()), slot)) {
                    byDate.get(local(start, zone).substring(0, 10)).add(slot);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("immediateSlots", immediate.size() == 0 ? new JsonArray() : days(Map.of(local(now, zone).substring(0, 10), immediate)));
        result.add("scheduledSlots", days(byDate));
        return result;
    }

    private static JsonArray days(Map<String, JsonArray> byDate) {
        JsonArray days = new JsonArray();
        for (Map.Entry<String, JsonArray> day : byDate.entrySet()) {
            JsonObject date = new JsonObject();
            date.addProperty("availableDate", day.getKey());
            date.addProperty("slotDuration", SLOT_MINUTES);
            date.add("availableSlots", day.getValue());
            days.add(date);
        }
        return days;
    }

    private static boolean contains(JsonArray slots, JsonObject slot) {
        for (JsonElement other : slots) {
            if (other.getAsJsonObject().get("slotStartTime").equals(slot.get("slotStartTime"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether a clinician's slot is booked, or locked by another patient than the one asking. */
    private boolean taken(String memberId, long start, String patientId) {
        for (JsonObject appointment : appointments.values()) {
            int status = status(appointment);
            if ((status == 1 || status == 2 || status == 3) && memberId.equals(appointment.getAsJsonObject("physician").get("memberId").getAsString())
                    && appointment.get("start").getAsLong() == start) {
                return true;
            }
        }
        for (JsonObject lock : locks.values()) {
            if (lock.get("expires").getAsLong() > System.currentTimeMillis() && memberId.equals(lock.get("memberId").getAsString())
                    && lock.get("start").getAsLong() == start && !lock.get("patientId").getAsString().equals(patientId)) {
                return true;
            }
        }
        return false;
    }

    /** Locks a slot for the patient: the named clinician's, or any free one's at that time in the region. */
    private WebAppStandIn.Response lock(String patientId, String teamId, String memberId, JsonObject request) {
        ZoneId zone = zone(request);
        long start = parse(request.get("scheduled_startDateTime").getAsString(), zone);
        String region = request.has("region") ? request.get("region").getAsString() : "ALL";
        for (JsonObject block : blocks) {
            JsonObject clinician = clinicians.get(block.get("memberId").getAsString());
            String member = clinician.get("memberId").getAsString();
            boolean named = memberId != null && !memberId.isEmpty();
            if ((named && !member.equals(memberId)) || (!named && !clinician.get("region").getAsString().equals("ALL")
                    && !region.equals("ALL") && !clinician.get("region").getAsString().equals(region))
                    || start < block.get("start").getAsLong() || start + SLOT_MINUTES * 60_000L > block.get("end").getAsLong()
                    || (start - block.get("start").getAsLong()) % (SLOT_MINUTES * 60_000L) != 0 || taken(member, start, patientId)) {
                continue;
            }
            JsonObject lock = new JsonObject();
            lock.addProperty("lockId", UUID.randomUUID().toString());
            lock.addProperty("patientId", patientId);
            lock.addProperty("memberId", member);
            lock.addProperty("start", start);
            lock.addProperty("expires", System.currentTimeMillis() + LOCK_MILLIS);
            locks.put(lock.get("lockId").getAsString(), lock);
            JsonObject info = new JsonObject();
            info.add("lockId", lock.get("lockId"));
            info.add("availabilityId", block.get("availabilityId"));
            info.addProperty("startTime", local(start, zone));
            info.addProperty("endTime", local(start + SLOT_MINUTES * 60_000L, zone));
            info.add("teamId", clinician.get("teamId"));
            info.addProperty("physicianId", member);
            info.add("physicianFirstName", clinician.get("firstName"));
            info.add("physicianLasName", clinician.get("lastName"));
            info.add("estimatedCost", configuration.get("generalAppointmentCost"));
            return ok(info);
        }
        return fail(1027, "no free slot at that time");
    }

    private WebAppStandIn.Response release(String lockId) {
        return locks.remove(lockId) != null ? ok(null) : fail(1032, "no such lock");
    }

    /** Takes the patient's lock: the locked slot, or a fail answer. */
    private JsonObject takeLock(String patientId, JsonObject request) {
        JsonObject lock = request.has("lockId") && !request.get("lockId").isJsonNull() ? locks.get(request.get("lockId").getAsString()) : null;
        if (lock == null || !lock.get("patientId").getAsString().equals(patientId) || lock.get("expires").getAsLong() < System.currentTimeMillis()) {
            return null;
        }
        locks.remove(lock.get("lockId").getAsString());
        return lock;
    }

    private WebAppStandIn.Response book(JsonObject account, JsonObject request) {
        String patientId = account.get("public_id").getAsString();
        JsonObject lock = takeLock(patientId, request);
        if (lock == null) {
            return fail(1032, "the slot is not locked for this patient");
        }
        JsonObject appointment = newAppointment(patientId, clinicians.get(lock.get("memberId").getAsString()), lock.get("start").getAsLong(),
                lock.get("start").getAsLong() + SLOT_MINUTES * 60_000L, request);
        if (request.has("previousAppointmentId") && !request.get("previousAppointmentId").isJsonNull()) {
            appointment.add("previousAppointmentId", request.get("previousAppointmentId"));
        }
        appointment.addProperty("paymentRequired", true);
        // A declined card leaves the appointment booked with its payment due.
        if (request.has("paymentType")) {
            WebAppStandIn.Response paid = pay(account, appointment, request);
            if (request.get("paymentType").getAsInt() == 2 && !paid.body.getAsJsonObject().get("success").getAsBoolean()) {
                appointments.remove(appointment.get("appointmentId").getAsString());
                return paid;
            }
        }
        JsonObject result = new JsonObject();
        result.add("appointmentId", appointment.get("appointmentId"));
        return ok(result);
    }

    /** Moves an appointment to the slot the patient locked (a PUT of a new time and channel). */
    private WebAppStandIn.Response reschedule(JsonObject appointment, JsonObject request) {
        if (status(appointment) != 1) {
            return fail(1026, "only a scheduled appointment can be rescheduled");
        }
        JsonObject lock = takeLock(appointment.get("patientId").getAsString(), request);
        if (lock == null) {
            return fail(1032, "the slot is not locked for this patient");
        }
        JsonObject clinician = clinicians.get(lock.get("memberId").getAsString());
        appointment.add("physician", physician(clinician));
        appointment.addProperty("start", lock.get("start").getAsLong());
        appointment.addProperty("end", lock.get("start").getAsLong() + SLOT_MINUTES * 60_000L);
        if (request.has("appointmentChannelType") && !request.get("appointmentChannelType").isJsonNull()) {
            setChannel(appointment, request.get("appointmentChannelType").getAsInt());
        }
        copy(request, appointment, "phone");
        appointment.addProperty("updatedDate", System.currentTimeMillis());
        JsonObject result = new JsonObject();
        result.add("appointmentId", appointment.get("appointmentId"));
        return ok(result);
    }

    /** Pays an appointment with a plan credit (paymentType 2) or the request's card nonce, charged at the gateway. */
    private WebAppStandIn.Response pay(JsonObject account, JsonObject appointment, JsonObject request) {
        int paymentType = request.has("paymentType") ? request.get("paymentType").getAsInt() : 1;
        if (!appointment.get("paymentRequired").getAsBoolean() || appointment.get("paymentPaidStatus").getAsBoolean()) {
            return ok(null);
        }
        JsonObject plan = account.has("plan") ? account.getAsJsonObject("plan") : new JsonObject();
        int credits = plan.has("welnoniaCredits") ? plan.get("welnoniaCredits").getAsInt() : 0;
        if (paymentType == 2 && credits > 0) {
            plan.addProperty("welnoniaCredits", credits - 1);
            appointment.addProperty("paymentPaidStatus", true);
            appointment.addProperty("paymentType", 2);
            return ok(null);
        }
        return fail(1080, paymentType == 2 ? "no credits left" : "the card was declined ("
                + payments.sale(request.has("nonce") && !request.get("nonce").isJsonNull() ? request.get("nonce").getAsString() : "") + ")");
    }

    private JsonObject newAppointment(String patientId, JsonObject clinician, long start, long end, JsonObject request) {
        JsonObject appointment = new JsonObject();
        appointment.addProperty("appointmentId", UUID.randomUUID().toString());
        appointment.addProperty("patientId", patientId);
        appointment.addProperty("start", start);
        appointment.addProperty("end", end);
        appointment.addProperty("booked", System.currentTimeMillis());
        appointment.addProperty("appointmentTypeId", 1);
        appointment.addProperty("appointmentType", "General");
        appointment.addProperty("appointmentVersion", 2);
        appointment.add("physician", physician(clinician));
        appointment.add("ekgResults", new JsonArray());
        appointment.add("overreadResults", new JsonArray());
        appointment.add("deviceCalendars", new JsonArray());
        appointment.addProperty("immediateAppointment", false);
        appointment.addProperty("isFollowUpRequired", false);
        appointment.addProperty("isFollowUpCreated", false);
        appointment.addProperty("isFeedbackSubmitted", false);
        appointment.addProperty("isOverReadReportCompleted", false);
        appointment.addProperty("paymentRequired", false);
        appointment.addProperty("paymentPaidStatus", false);
        appointment.addProperty("recordingConsent", false);
        appointment.addProperty("bpResults", 0);
        appointment.addProperty("estimatedCost", Double.parseDouble(configuration.get("generalAppointmentCost").getAsString()));
        appointment.addProperty("country", "US");
        setStatus(appointment, 1);
        setChannel(appointment, 2);
        if (request != null) {
            copy(request, appointment, "phone", "recordingConsent", "notesToCardiologist", "ekgResults", "overreadResults", "bpResults",
                    "immediateAppointment");
            appointment.add("region", request.get("location"));
            appointment.add("symptomsFormUserResponse", request.get("symptomsFormUserResponse"));
            if (request.has("reasonUserResponse") && !request.get("reasonUserResponse").isJsonNull()) {
                appointment.addProperty("appointmentReasonUserResponse", reasons(request.get("reasonUserResponse").getAsString()));
                appointment.addProperty("visitReason", selectedReason(request.get("reasonUserResponse").getAsString()));
            }
            if (request.has("appointmentChannelType") && !request.get("appointmentChannelType").isJsonNull()) {
                setChannel(appointment, request.get("appointmentChannelType").getAsInt());
            }
        }
        appointments.put(appointment.get("appointmentId").getAsString(), appointment);
        return appointment;
    }

    private static JsonObject physician(JsonObject clinician) {
        JsonObject physician = new JsonObject();
        copy(clinician, physician, "firstName", "lastName", "teamId", "memberId");
        return physician;
    }

    /** The patient's appointments that start in the window asked for (all, without one). */
    private WebAppStandIn.Response list(String patientId, Map<String, String> query) {
        ZoneId zone = zone(query.get("timeZone"));
        long from = query.get("startTime") == null ? Long.MIN_VALUE : parse(query.get("startTime"), zone);
        long to = query.get("endTime") == null ? Long.MAX_VALUE : parse(query.get("endTime"), zone);
        JsonArray list = new JsonArray();
        for (JsonObject appointment : appointments.values()) {
            long start = appointment.get("start").getAsLong();
            if (appointment.get("patientId").getAsString().equals(patientId) && start >= from && start <= to) {
                list.add(view(appointment, zone));
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("patientId", patientId);
        page.addProperty("totalElements", list.size());
        page.addProperty("totalPages", 1);
        page.add("appointments", list);
        return ok(page);
    }

    /** An appointment as the app reads it: its times in the patient's zone. */
    private static JsonObject view(JsonObject appointment, ZoneId zone) {
        JsonObject view = appointment.deepCopy();
        view.addProperty("scheduledStartTime", local(appointment.get("start").getAsLong(), zone));
        view.addProperty("scheduledEndTime", local(appointment.get("end").getAsLong(), zone));
        view.addProperty("appointmentBookedDate", local(appointment.get("booked").getAsLong(), zone));
        for (String time : new String[]{"actualStartDateTime", "actualEndDateTime", "updatedDate"}) {
            if (appointment.has(time)) {
                view.addProperty(time, local(appointment.get(time).getAsLong(), zone));
            }
        }
        for (String internal : new String[]{"start", "end", "booked", "chat", "video", "encounter", "feedback"}) {
            view.remove(internal);
        }
        return view;
    }

    private static void setStatus(JsonObject appointment, int status) {
        String[] names = {"Unknown", "Scheduled", "DoctorReviewStarted", "InProgress", "Completed", "Canceled", "", "ReportBeingGenerated",
            "Missed", "CanceledByDoctor", "Closed", "Declined"};
        appointment.addProperty("appointmentStatusId", status);
        appointment.addProperty("appointmentStatus", names[status]);
        appointment.addProperty("appointmentStatusDisplayName", names[status].replaceAll("([a-z])([A-Z])", "$1 $2"));
    }

    private static int status(JsonObject appointment) {
        return appointment.get("appointmentStatusId").getAsInt();
    }

    private void setChannel(JsonObject appointment, int channel) {
        appointment.addProperty("appointmentChannelTypeId", channel);
        for (JsonElement mode : catalog("communication-modes").getAsJsonArray()) {
            if (mode.getAsJsonObject().get("id").getAsInt() == channel) {
                appointment.add("appointmentChannelType", mode.getAsJsonObject().get("name"));
                appointment.add("appointmentChannelTypeDisplayText", mode.getAsJsonObject().get("displayName"));
                appointment.add("appointmentChannelTypeDisclaimerText", mode.getAsJsonObject().get("disclaimerText"));
            }
        }
    }

    // ---- intake ----

    /** The catalog's name of the reason that the patient's answers select (answers name reasons by id). */
    private String selectedReason(String reasons) {
        for (JsonElement reason : JsonParser.parseString(reasons).getAsJsonArray()) {
            if (reason.getAsJsonObject().has("selected") && reason.getAsJsonObject().get("selected").getAsBoolean()) {
                for (JsonElement row : catalog("reasons").getAsJsonArray()) {
                    if (row.getAsJsonObject().get("id").equals(reason.getAsJsonObject().get("id"))) {
                        return row.getAsJsonObject().get("value").getAsString();
                    }
                }
            }
        }
        return null;
    }

    /** The reasons catalog with the patient's answers (selected, other text) on the reasons they name by id, as the service keeps them. */
    private String reasons(String answers) {
        JsonArray reasons = catalog("reasons").deepCopy().getAsJsonArray();
        overlay(reasons, JsonParser.parseString(answers).getAsJsonArray());
        return reasons.toString();
    }

    /** The symptoms catalog with an appointment's answers (severity, duration) on the symptoms the patient named. */
    private JsonArray symptoms(JsonObject appointment) {
        JsonArray symptoms = catalog("symptoms").deepCopy().getAsJsonArray();
        if (appointment != null && appointment.has("symptomsFormUserResponse") && !appointment.get("symptomsFormUserResponse").isJsonNull()) {
            overlay(symptoms, JsonParser.parseString(appointment.get("symptomsFormUserResponse").getAsString()).getAsJsonArray());
        }
        return symptoms;
    }

    /** Sets the answers (rows with an id) onto the catalog's rows of that id. */
    private static void overlay(JsonArray rows, JsonArray answers) {
        for (JsonElement answer : answers) {
            for (JsonElement row : rows) {
                if (row.getAsJsonObject().get("id").equals(answer.getAsJsonObject().get("id"))) {
                    for (Map.Entry<String, JsonElement> field : answer.getAsJsonObject().entrySet()) {
                        row.getAsJsonObject().add(field.getKey(), field.getValue());
                    }
                }
            }
        }
    }

    /** Keeps a patient's health-history answers: one section's rows, or all sections at once. */
    private void saveHealthDetails(String patientId, String section, JsonObject body) {
        JsonObject saved = healthDetails.computeIfAbsent(patientId, k -> new JsonObject());
        if (section.equals("healthdetails")) {
            for (Map.Entry<String, JsonElement> part : body.entrySet()) {
                if (!part.getValue().isJsonNull()) {
                    saved.add(part.getKey(), JsonParser.parseString(part.getValue().getAsString()));
                }
            }
            return;
        }
        String key = section.equals("medications") ? "medications" : section.replace("history", "History");
        saved.add(key, JsonParser.parseString(body.get("data").getAsString()));
    }

    /** The health-history choices with the patient's answers on them. */
    public synchronized JsonObject healthDetailsOf(String patientId) {
        JsonObject details = catalog("healthdetails").deepCopy().getAsJsonObject();
        JsonObject saved = healthDetails.getOrDefault(patientId, new JsonObject());
        for (String section : HISTORY_SECTIONS) {
            if (saved.has(section) && details.has(section)) {
                overlay(details.getAsJsonArray(section), saved.getAsJsonArray(section));
            }
        }
        if (saved.has("medications")) {
            JsonObject medications = details.has("medications") ? details.getAsJsonObject("medications") : new JsonObject();
            for (Map.Entry<String, JsonElement> field : saved.getAsJsonObject("medications").entrySet()) {
                medications.add(field.getKey(), field.getValue());
            }
            details.add("medications", medications);
        }
        return details;
    }

    // ---- reports ----

    /** The consultation report: a one-page PDF of the clinician's summary. */
    private static byte[] report(JsonObject appointment, ZoneId zone) {
        JsonObject encounter = appointment.getAsJsonObject("encounter");
        List<String> lines = new ArrayList<>();
        lines.add("Consultation report");
        lines.add("Date: " + local(encounter.get("encounterDate").getAsLong(), zone).substring(0, 10));
        lines.add("Clinician: " + encounter.get("reportPreparedBy").getAsString());
        lines.add("Heart rate: " + encounter.get("heartRateCondition").getAsString());
        lines.add("Summary: " + encounter.get("consultationSummaryNotes").getAsString());
        lines.add("Treatment plan: " + encounter.get("treatmentPlan").getAsString());
        return pdf(lines);
    }

    /** A one-page PDF of the lines, in 12-point Helvetica from the page's top left. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- helpers ----

    private JsonElement catalog(String name) {
        return catalogs.getOrDefault(name, name.equals("healthdetails") ? new JsonObject() : new JsonArray());
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key) && !from.get(key).isJsonNull()) {
                to.add(key, from.get(key).deepCopy());
            }
        }
    }

    private static ZoneId zone(String id) {
        try {
            return id == null ? ZoneId.systemDefault() : ZoneId.of(id);
        } catch (java.time.DateTimeException e) {
            return ZoneId.systemDefault();
        }
    }

    private static ZoneId zone(JsonObject request) {
        return zone(request.has("timeZone") && !request.get("timeZone").isJsonNull() ? request.get("timeZone").getAsString() : null);
    }

    private static String local(long epochMillis, ZoneId zone) {
        return Instant.ofEpochMilli(epochMillis).atZone(zone).format(LOCAL);
    }

    private static long parse(String local, ZoneId zone) {
        return LocalDateTime.parse(local.length() == 19 ? local + ".000" : local, LOCAL).atZone(zone).toInstant().toEpochMilli();
    }

    private static WebAppStandIn.Response ok(JsonElement result) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", true);
        envelope.addProperty("code", 200);
        envelope.add("result", result == null ? JsonNull.INSTANCE : result);
        return new WebAppStandIn.Response(200, envelope);
    }

    private static WebAppStandIn.Response fail(int code, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", false);
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.addProperty("detailed_error", message);
        return new WebAppStandIn.Response(code == 404 ? 404 : 200, envelope);
    }
}
