// Stand-in for the app's backend (the ECHS polyclinic appointment service), used by the tests and the
// start command: the in-memory state and every call the app makes, answered in the app's conventions.
package stubserver;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The backend's state and its answers; every public method is one transaction (synchronized). */
public class Clinic {
    static final String EXPIRED = "Your Session has been expired. Please logout and try again later";
    static final String NO_PROFILE = "Please complete your registration: you need to build your profile";
    static final String UPDATED = "updated successfully";
    static final String NO_DATA = "No data found";

    /** A finished answer, thrown from deep inside a call (session expired, not found, ...). */
    static class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final JSONObject body;
        Reply(JSONObject body) { super(null, null, false, false); this.body = body; }
    }

    /** The parameters of one request: form, query string and the top level of a JSON body. */
    static class Req {
        final Map<String, String> params;
        final JSONObject json;
        Req(Map<String, String> params, JSONObject json) { this.params = params; this.json = json == null ? new JSONObject() : json; }
        String get(String key) { String v = params.get(key); return v == null ? "" : v.trim(); }
        String raw(String key) { String v = params.get(key); return v == null ? "" : v; }
        boolean has(String key) { return params.containsKey(key) && !get(key).isEmpty(); }
    }

    static class Member {
        String id, email, mobile, serviceNumber, echsNumber, retirement, password, mailedPassword, otp, uuid;
        boolean verified, active = true;
        JSONObject profile;                       // null until setProfileDetails
        String pccode = "", hospitals = "", language = "", twoFactor = "0", picture = "";
        final List<JSONObject> dependants = new ArrayList<>();
        final List<JSONObject> notifications = new ArrayList<>();
    }

    static class Appointment {
        String id, memberId, patientId, relation, docId, pccode, slot, status = "booked", comments = "", preferences = "";
        String[] name;
        LocalDate date;
        Double docRating, clinicRating, oicRating;
        boolean rated;
        JSONObject record;                        // the visit's diagnosis, lab tests and medicines
    }

    static class Referral {
        String id, memberId, appointmentId, pccode, hospital, hospitalType, docName, status;
        LocalDate date;
        Double clinicRating;
    }

    private final JSONObject seed;
    private final Map<String, JSONObject> polyclinics = new LinkedHashMap<>();
    private final Map<String, JSONObject> specialities = new LinkedHashMap<>();
    private final Map<String, JSONObject> doctors = new LinkedHashMap<>();
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();        // token -> member id
    private final Map<String, Appointment> appointments = new LinkedHashMap<>();
    private final Map<String, Referral> referrals = new LinkedHashMap<>();
    private final JSONArray feedback = new JSONArray();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    public Clinic(JSONObject seed) throws JSONException {
        this.seed = seed;
        index(seed.getJSONArray("polyclinics"), "pccode", polyclinics);
        index(seed.getJSONArray("specialities"), "speciality_id", specialities);
        index(seed.getJSONArray("doctors"), "doc_id", doctors);
    }

    private static void index(JSONArray rows, String key, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < rows.length(); i++) into.put(rows.getJSONObject(i).getString(key), rows.getJSONObject(i));
    }

    public String latestVersion() { return seed.optString("latestVersion", "1.0"); }

    /** Answers one call, named by its path after /PCMISANDROID/ECHS/ (e.g. "PCController/GPCLOC"). */
    public synchronized JSONObject call(String name, Req r) {
        try {
            switch (name) {
                case "RegisterControllerV1/setMemberDetails": return register(r);
                case "MMController/checkotp": return checkOtp(r);
                case "LController/login": return login(r);
                case "LController/getStatus": return status(r);
                case "LController/logout": return logout(r);
                case "MMController/resetPassword": return resetPassword(r);
                case "RegisterControllerV1/setProfileDetails": return setProfile(r);
                case "PatientPreferController/checkEchsNumber": return checkEchs(r);
                case "PatientPreferController/setPreferencesOfPatient": return setPreferences(r);
                case "PatientPreferController/setTwoStepVerificationOfPatient": return setTwoStep(r);
                case "PCController/GPCLOC": return polyclinicList();
                case "PCController/GSPCBYLOC": return specialitiesAt(r);
                case "PCController/GDOCLBYPCS": return doctorsBy(r);
                case "PCController/GDOCLBYPCS_PC": return doctorsOfPreferred(r);
                case "PCController/GDATESBYPCS": return datesBySpeciality(r);
                case "PCController/GDOCSBYDATE": return doctorsOnDate(r);
                case "PCController/GDATESBYDOC": return datesOfDoctor(r);
                case "PCController/GAPPOINTMENTTIMES": return slotsOf(r);
                case "PCController/setAppointment": return book(r);
                case "ListController/GetDetailsForAppointment": return patients(r);
                case "ListController/GetDoctorDetailsById": return doctorDetails(r);
                case "AController/AppointmentList": return appointmentList(r);
                case "AController/AppointmentCancelByPatient": return cancel(r);
                case "ACCController/getUserProfile_Data": return profileData(r);
                case "ACCController/getUserProfile_Pic": return profilePic(r);
                case "ACCController/updateProfilePic": return updatePic(r);
                case "ACCController/UpdateMobleNumber": return updateMobile(r);
                case "ACCController/removeDependent": return removeDependent(r);
                case "ACCController/citiesList": return cities();
                case "ACCController/empanelListByCity": return hospitalsIn(r);
                case "RController/addDependent": return addDependents(r);
                case "RSController/getForceType": return forceTypes();
                case "RSController/getRankCategory": return categories(r);
                case "RSController/getRankDetails": return ranks(r);
                case "FeedBack/SetFeedBack": return setFeedback(r);
                case "FeedBack/SetRanking": return setRanking(r);
                case "FeedBack/SetAppointmentFeedBack": return appointmentFeedback(r);
                case "FeedBack/SetFeedbackPreferences": return feedbackPreferences(r);
                case "userAppController/getNotRatedAppList": return notRated(r);
                case "Notifications/getNotifications_Android": return notifications(r);
                case "RFController/GListOFReferrals": return referralList(r);
                case "DOCOPDContrller/GOPDDiagnosticDetailsOfEachpatient": return visitRecord(r, "diagnostics");
                case "DOCOPDContrller/GOPDDiagnosticTestDetailsOfEachpatient": return visitRecord(r, "labtests");
                case "DOCOPDContrller/GOPDMedicineDetailsOfEachpatient": return visitRecord(r, "medicines");
                default: return fail("Unknown service " + name);
            }
        } catch (Reply reply) {
            return reply.body;
        } catch (JSONException e) {
            return fail("Invalid request: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- replies

    static JSONObject reply(String status, String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", status);
            if (message != null) o.put("message", message);
        } catch (JSONException e) { throw new IllegalStateException(e); }
        return o;
    }

    static JSONObject ok(String message) { return reply("Success", message); }

    static JSONObject fail(String message) { return reply("Failed", message); }

    static JSONObject with(JSONObject o, String key, Object value) {
        try { o.put(key, value); } catch (JSONException e) { throw new IllegalStateException(e); }
        return o;
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) with(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    static Reply failure(String message) { return new Reply(fail(message)); }

    /** Success with rows and no message; without rows: Success, message and (if always) an empty content. */
    static JSONObject rows(List<JSONObject> rows, String emptyMessage, boolean alwaysContent) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) array.put(row);
        if (!rows.isEmpty()) return with(ok(null), "content", array);
        JSONObject o = ok(emptyMessage);
        return alwaysContent ? with(o, "content", array) : o;
    }

    /** Rows, or Failed with the empty message (screens that show their empty state on a failure). */
    static JSONObject rowsOrFail(List<JSONObject> rows, String emptyMessage) {
        return rows.isEmpty() ? fail(emptyMessage) : rows(rows, null, true);
    }

    // ---------------------------------------------------------------- members and sessions

    private String newId() { return String.valueOf(++nextId); }

    private Member byEmail(String email) {
        for (Member m : members.values()) if (m.email.equalsIgnoreCase(email.trim())) return m;
        return null;
    }

    Member memberOf(String emailOrId) {
        Member m = members.get(emailOrId);
        return m != null ? m : byEmail(emailOrId);
    }

    /** The member of the session sent under key, or the session-expired answer. */
    private Member session(Req r, String key) {
        String memberId = sessions.get(r.get(key));
        Member m = memberId == null ? null : members.get(memberId);
        if (m == null) throw failure(EXPIRED);
        return m;
    }

    private Member withProfile(Req r) {
        Member m = session(r, "id");
        if (m.profile == null) throw failure(NO_PROFILE);
        return m;
    }

    private String secret(String alphabet, int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return b.toString();
    }

    private void mail(Member m) {
        m.password = m.mailedPassword = secret("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789", 8);
        m.otp = secret("0123456789", 6);
        m.uuid = UUID.randomUUID().toString();
        System.out.println("MAIL to " + m.email + ": password " + m.password + ", OTP " + m.otp);
    }

    private void notify(Member m, String host, long when, String message) {
        m.notifications.add(obj("hostuserid", host, "guestuserid", m.id, "date", String.valueOf(when),
                "message", message, "status", "unread"));
    }

    private JSONObject register(Req r) throws JSONException {
        String email = r.get("email"), mobile = r.get("mobileNumber").replace(" ", "");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid e-mail address");
        if (!mobile.matches("\\+?\\d{10,13}")) return fail("Please enter a valid mobile number");
        if (r.get("serviceNumber").isEmpty()) return fail("Please enter your service number");
        if (r.get("echsNumber").isEmpty()) return fail("Please enter your ECHS number");
        String retirement = r.get("dateOfRetirement");
        if (byEmail(email) != null) return fail("This e-mail is already registered");
        for (Member other : members.values())
            if (other.echsNumber.equalsIgnoreCase(r.get("echsNumber"))) return fail("This ECHS number is already registered");
        Member m = new Member();
        m.id = newId();
        m.email = email;
        m.mobile = mobile;
        m.serviceNumber = r.get("serviceNumber");
        m.echsNumber = r.get("echsNumber");
        m.retirement = parseDate(retirement) == null ? retirement : parseDate(retirement).toString();
        JSONArray seeded = seed.optJSONArray("notifications");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject n = seeded.getJSONObject(i);
            notify(m, n.optString("hostuserid", "admin"), System.currentTimeMillis() - n.optLong("days_ago") * 86_400_000L,
                    n.optString("message"));
        }
        members.put(m.id, m);
        mail(m);
        return with(ok("Registered successfully. Your password has been sent to your e-mail"), "email", m.email);
    }

    private JSONObject checkOtp(Req r) {
        Member m = members.get(r.get("id"));
        if (m == null || m.uuid == null || !m.uuid.equals(r.get("uid"))) return fail("Invalid verification request");
        if (m.verified) return ok("Your account is already verified. Please login");
        if (!m.otp.equals(r.get("otp"))) return fail("Invalid OTP");
        m.verified = true;
        return ok("Your account has been verified. Please login");
    }

    private JSONObject login(Req r) {
        Member m = byEmail(r.get("email"));
        if (m == null || !m.password.equals(r.get("password"))) return fail("Invalid e-mail or password");
        if (!m.verified)
            return with(with(fail("Please verify your account with the OTP sent to your e-mail"), "id", m.id), "uuid", m.uuid);
        if (!m.active) return fail("Your account has been deactivated. Please contact your polyclinic");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, m.id);
        JSONObject content = obj("session", token, "id", m.id, "email", m.email, "echs_number", m.echsNumber,
                "pccode", m.pccode, "prefferablehospital", polyclinicName(m.pccode), "mPanelHos", m.hospitals,
                "two_factor", m.twoFactor, "language", m.language);
        return with(ok("Login successful"), "content", content);
    }

    private JSONObject status(Req r) {
        String memberId = sessions.get(r.get("id"));
        Member m = memberId == null ? null : members.get(memberId);
        return obj("status", m != null && m.active ? "1" : "0");
    }

    private JSONObject logout(Req r) {
        if (sessions.remove(r.get("id")) == null) return fail("Token expired");
        return ok("Logged out successfully");
    }

    private JSONObject resetPassword(Req r) {
        Member m = session(r, "userid");
        if (!m.password.equals(r.raw("oldPwd"))) return fail("Old password is incorrect");
        String pw = r.raw("newPwd");
        if (pw.length() < 6) return fail("The new password must have at least 6 characters");
        if (!pw.equals(r.raw("confirmPwd"))) return fail("The new password and its confirmation do not match");
        m.password = pw;
        sessions.values().removeIf(m.id::equals);
        return ok("Password changed successfully. Please login again");
    }

    private JSONObject checkEchs(Req r) {
        Member m = session(r, "id");
        return m.echsNumber.equalsIgnoreCase(r.get("echs_number")) ? ok("Verified") : fail("ECHS number does not match");
    }

    private JSONObject setProfile(Req r) throws JSONException {
        Member m = session(r, "id");
        String[] name = splitName(r.get("fullname"));
        if (name[0].isEmpty()) return fail("Please enter your full name");
        if (!polyclinics.containsKey(r.get("pccode"))) return fail("Please choose your polyclinic");
        List<JSONObject> deps = dependants(r);
        JSONObject p = new JSONObject();
        for (String key : new String[]{"fullname", "aadharnumber", "forceType", "category", "rank", "rankId", "sex",
                "maritualstatus", "dateofbirth", "bloodgroup"}) p.put(key, r.get(key));
        p.put("firstname", name[0]).put("middlename", name[1]).put("lastname", name[2]);
        m.profile = p;
        m.pccode = r.get("pccode");
        m.dependants.addAll(deps);
        return ok("Profile saved successfully");
    }

    /** The dependentDetails of a JSON body (or a form field holding the array's text), checked. */
    private List<JSONObject> dependants(Req r) throws JSONException {
        JSONArray given = r.json.optJSONArray("dependentDetails");
        if (given == null && r.has("dependentDetails")) given = new JSONArray(r.get("dependentDetails"));
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject d = given.getJSONObject(i);
            if (d.optString("firstname").trim().isEmpty() || d.optString("relation").trim().isEmpty())
                throw failure("Please enter the relation and the first name of every dependent");
            JSONObject dep = new JSONObject();
            for (String key : new String[]{"relation", "firstname", "middlename", "lastname", "aadharnumber", "income",
                    "pannumber", "sex", "dateofbirth", "maritualstatus", "isphysicallyhandicaped", "bloodgroup"})
                dep.put(key, d.isNull(key) ? "" : d.optString(key).trim());
            dep.put("reg_id", newId());
            out.add(dep);
        }
        return out;
    }

    static String[] splitName(String full) {
        String[] parts = full.trim().split("\\s+");
        if (parts.length == 0 || parts[0].isEmpty()) return new String[]{"", "", ""};
        if (parts.length == 1) return new String[]{parts[0], "", ""};
        return new String[]{parts[0], String.join(" ", java.util.Arrays.copyOfRange(parts, 1, parts.length - 1)),
                parts[parts.length - 1]};
    }

    private String[] nameOf(Member m) {
        if (m.profile == null) return new String[]{m.email, "", ""};
        return new String[]{m.profile.optString("firstname"), m.profile.optString("middlename"), m.profile.optString("lastname")};
    }

    private static String join(String[] name) {
        return String.join(" ", name).trim().replaceAll("\\s+", " ");
    }

    private JSONObject setPreferences(Req r) {
        Member m = session(r, "id");
        String pc = r.get("pPolyClinic"), panel = r.get("pEmPannelList"), language = r.get("pLanguage");
        if (!pc.isEmpty() && !polyclinics.containsKey(pc)) return fail("Unknown polyclinic");
        if (!language.isEmpty() && !language.matches("hi|te|english")) return fail("Unknown language");
        List<String> names = new ArrayList<>();
        for (String serno : panel.replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (serno.isEmpty()) continue;
            String hospital = hospitalName(serno);
            if (hospital == null) return fail("Unknown hospital " + serno);
            if (!names.contains(hospital)) names.add(hospital);
        }
        if (!pc.isEmpty()) m.pccode = pc;
        if (!names.isEmpty()) m.hospitals = String.join(", ", names);
        if (!language.isEmpty()) m.language = language;
        return ok(UPDATED);
    }

    private JSONObject setTwoStep(Req r) {
        Member m = session(r, "id");
        String v = r.get("twoStepVerification");
        if (!v.equals("1") && !v.equals("0")) return fail("Invalid value for two-step verification");
        m.twoFactor = v;
        return ok(UPDATED);
    }

    // ---------------------------------------------------------------- polyclinics, doctors, dates

    private String polyclinicName(String pccode) {
        JSONObject pc = polyclinics.get(pccode);
        return pc == null ? "" : pc.optString("polyclinicname");
    }

    private JSONObject polyclinicList() {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject pc : polyclinics.values())
            out.add(obj("pccode", pc.optString("pccode"), "poly_id", pc.optString("poly_id"),
                    "polyclinicname", pc.optString("polyclinicname"), "address", pc.optString("address"),
                    "mobile", pc.optString("mobile"), "latitude", pc.optString("latitude"), "longitude", pc.optString("longitude")));
        return rows(out, NO_DATA, false);
    }

    /** The location asked for, else the member's preferred polyclinic, else "" (= every polyclinic). */
    private String location(String asked, Member m) {
        return !asked.isEmpty() ? asked : m.pccode;
    }

    private List<JSONObject> doctorsWhere(String pccode, String speciality) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : doctors.values())
            if ((pccode.isEmpty() || d.optString("pccode").equals(pccode))
                    && (speciality.isEmpty() || d.optString("speciality_id").equals(speciality))) out.add(d);
        return out;
    }

    private JSONObject specialitiesAt(Req r) {
        Member m = withProfile(r);
        String pc = location(r.get("pcode"), m);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : specialities.values())
            if (!doctorsWhere(pc, s.optString("speciality_id")).isEmpty())
                out.add(obj("speciality_id", s.optString("speciality_id"), "speciality_name", s.optString("speciality_name")));
        return rows(out, "No specialities found at this polyclinic", false);
    }

    /** A doctor with every key any screen reads. */
    private JSONObject doctorRow(JSONObject d) {
        JSONObject pc = polyclinics.getOrDefault(d.optString("pccode"), new JSONObject());
        String speciality = specialities.getOrDefault(d.optString("speciality_id"), new JSONObject()).optString("speciality_name");
        return obj("doc_id", d.optString("doc_id"), "doc_name", d.optString("doc_name"),
                "speciality_id", d.optString("speciality_id"), "speciality_name", speciality, "strspecialityname", speciality,
                "qualification", d.optString("qualification"), "doc_rating", rating(d.optString("doc_id")),
                "doc_code", d.optString("doc_code"), "doc_category", d.optString("doc_category"),
                "doc_type", d.optString("doc_type"), "emailid", d.optString("emailid"),
                "mobilenumber", d.optString("mobilenumber"), "pccode", d.optString("pccode"),
                "polyclinicname", pc.optString("polyclinicname"), "doc_address", pc.optString("polyclinicname"),
                "address", pc.optString("polyclinicname") + ", " + pc.optString("address"),
                "pcmobile", pc.optString("mobile"), "latitude", pc.optString("latitude"), "longitude", pc.optString("longitude"),
                "profilepic", d.optString("profilepic", ""));
    }

    /** The doctor's average rating over the appointments rated so far, else the seeded one; numeric text. */
    private String rating(String docId) {
        double sum = 0;
        int n = 0;
        for (Appointment a : appointments.values())
            if (a.docId.equals(docId) && a.docRating != null && a.docRating > 0) { sum += a.docRating; n++; }
        if (n == 0) {
            try { return String.format(Locale.ROOT, "%.1f", Double.parseDouble(doctors.get(docId).optString("doc_rating", "0"))); }
            catch (NumberFormatException e) { return "0.0"; }
        }
        return String.format(Locale.ROOT, "%.1f", sum / n);
    }

    private JSONObject doctorsBy(Req r) {
        session(r, "id");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : doctorsWhere(r.get("pccode"), r.get("spc"))) out.add(doctorRow(d));
        return rowsOrFail(out, "No doctors found for this speciality at this polyclinic");
    }

    private JSONObject doctorsOfPreferred(Req r) {
        Member m = withProfile(r);
        List<JSONObject> out = new ArrayList<>();
        if (!m.pccode.isEmpty()) for (JSONObject d : doctorsWhere(m.pccode, "")) out.add(doctorRow(d));
        return rowsOrFail(out, NO_DATA);
    }

    private JSONObject doctor(String docId) {
        JSONObject d = doctors.get(docId);
        if (d == null) throw failure("Doctor not found");
        return d;
    }

    private JSONObject doctorDetails(Req r) {
        session(r, "id");
        return rows(List.of(doctorRow(doctor(r.get("doc_id")))), null, true);
    }

    private static DayOfWeek day(String name) { return DayOfWeek.valueOf(name.trim().toUpperCase(Locale.ROOT)); }

    private static boolean visits(JSONObject d, LocalDate date) {
        JSONArray days = d.optJSONArray("visiting_days");
        for (int i = 0; days != null && i < days.length(); i++) if (day(days.optString(i)) == date.getDayOfWeek()) return true;
        return false;
    }

    /** The next count dates, from today on, whose weekday is one of the doctor's visiting days. */
    static List<LocalDate> visitingDates(JSONObject d, int count) {
        List<LocalDate> out = new ArrayList<>();
        for (LocalDate date = LocalDate.now(); out.size() < count && date.isBefore(LocalDate.now().plusDays(70)); date = date.plusDays(1))
            if (visits(d, date)) out.add(date);
        return out;
    }

    static JSONObject dayRow(LocalDate date) {
        return obj("date", date.toString(), "day", date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
    }

    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

    private static String sessionLabel(JSONObject s) {
        return LocalTime.parse(s.optString("from")).format(HM) + " - " + LocalTime.parse(s.optString("to")).format(HM);
    }

    /** The slots of one session of the doctor, as "HH:mm - HH:mm". */
    private static List<String> slots(JSONObject d, JSONObject s) {
        int minutes = d.optInt("slot_minutes", 15);
        List<String> out = new ArrayList<>();
        LocalTime to = LocalTime.parse(s.optString("to"));
        for (LocalTime t = LocalTime.parse(s.optString("from")); !t.plusMinutes(minutes).isAfter(to) && t.plusMinutes(minutes).isAfter(t);
             t = t.plusMinutes(minutes))
            out.add(t.format(HM) + " - " + t.plusMinutes(minutes).format(HM));
        return out;
    }

    private JSONObject datesBySpeciality(Req r) {
        session(r, "id");
        if (!r.has("pcode")) return fail(NO_DATA);
        TreeSet<LocalDate> dates = new TreeSet<>();
        for (JSONObject d : doctorsWhere(r.get("pcode"), r.get("spc"))) dates.addAll(visitingDates(d, 7));
        if (dates.isEmpty()) return fail(NO_DATA);
        JSONArray days = new JSONArray();
        for (LocalDate date : dates) days.put(dayRow(date));
        return rows(List.of(obj("pccode", r.get("pcode"), "speciality_id", r.get("spc"), "visitingdays", days)), null, true);
    }

    private JSONObject doctorsOnDate(Req r) {
        Member m = session(r, "id");
        LocalDate date = parseDate(r.get("date"));
        if (date == null) return fail("Please choose a valid date");
        List<JSONObject> out = new ArrayList<>();
        if (!date.isBefore(LocalDate.now()))
            for (JSONObject d : doctorsWhere(location(r.get("pcode"), m), r.get("spc"))) if (visits(d, date)) out.add(doctorRow(d));
        return rowsOrFail(out, NO_DATA);
    }

    private JSONObject datesOfDoctor(Req r) throws JSONException {
        session(r, "id");
        JSONObject d = doctor(r.get("doctorid"));
        JSONObject row = doctorRow(d);
        JSONArray days = new JSONArray(), timings = new JSONArray(), sessionsOf = d.getJSONArray("sessions");
        for (LocalDate date : visitingDates(d, 7)) days.put(dayRow(date));
        for (int i = 0; i < sessionsOf.length(); i++) timings.put(obj("time", sessionLabel(sessionsOf.getJSONObject(i))));
        row.put("visitingdays", days).put("timings", timings).put("slot_minutes", d.optInt("slot_minutes", 15))
                .put("visitingfrom", LocalTime.parse(sessionsOf.getJSONObject(0).optString("from")).format(HM))
                .put("visitingtimeto", LocalTime.parse(sessionsOf.getJSONObject(sessionsOf.length() - 1).optString("to")).format(HM));
        return rows(List.of(row), null, true);
    }

    private boolean taken(String docId, LocalDate date, String slot) {
        for (Appointment a : appointments.values())
            if (a.status.equals("booked") && a.docId.equals(docId) && a.date.equals(date) && a.slot.equals(slot)) return true;
        return false;
    }

    private JSONObject slotsOf(Req r) throws JSONException {
        session(r, "id");
        JSONObject d = doctor(r.get("doctorid"));
        LocalDate date = parseDate(r.get("date"));
        if (date == null || date.isBefore(LocalDate.now()) || !visits(d, date)) return fail("The doctor is not available on this date");
        JSONArray sessionsOf = d.getJSONArray("sessions");
        String wanted = r.get("time").replaceAll("\\s+", "");
        for (int i = 0; i < sessionsOf.length(); i++) {
            JSONObject s = sessionsOf.getJSONObject(i);
            if (!sessionLabel(s).replaceAll("\\s+", "").equals(wanted)) continue;
            List<JSONObject> out = new ArrayList<>();
            for (String slot : slots(d, s)) out.add(obj("time", slot, "status", taken(d.optString("doc_id"), date, slot) ? 1 : 0));
            return rows(out, "No time slots in this session", true);
        }
        return fail("The doctor has no such session");
    }

    static LocalDate parseDate(String text) {
        try {
            return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- booking and appointments

    /** Self and each dependant of the member, as {fullname, primary_id, relation} with the name parts. */
    private List<JSONObject> family(Member m) {
        List<JSONObject> out = new ArrayList<>();
        String[] self = nameOf(m);
        out.add(obj("fullname", join(self), "primary_id", m.id, "relation", "Self",
                "firstname", self[0], "middlename", self[1], "lastname", self[2]));
        for (JSONObject d : m.dependants) {
            String[] n = {d.optString("firstname"), d.optString("middlename"), d.optString("lastname")};
            out.add(obj("fullname", join(n), "primary_id", d.optString("reg_id"), "relation", d.optString("relation"),
                    "firstname", n[0], "middlename", n[1], "lastname", n[2]));
        }
        return out;
    }

    private JSONObject patients(Req r) {
        Member m = members.get(r.get("id"));
        if (m == null && sessions.containsKey(r.get("id"))) m = members.get(sessions.get(r.get("id")));
        if (m == null) return fail("Member not found");
        if (r.has("echs_number") && !m.echsNumber.equalsIgnoreCase(r.get("echs_number"))) return fail("ECHS number does not match");
        return rows(family(m), NO_DATA, false);
    }

    private JSONObject book(Req r) {
        Member m = session(r, "token");
        JSONObject d = doctor(r.get("doc_id"));
        LocalDate date = parseDate(r.get("app_date"));
        if (date == null || date.isBefore(LocalDate.now()) || !visits(d, date)) return fail("The doctor is not available on this date");
        String slot = null;
        JSONArray sessionsOf = d.optJSONArray("sessions");
        for (int i = 0; sessionsOf != null && i < sessionsOf.length(); i++)
            for (String s : slots(d, sessionsOf.optJSONObject(i)))
                if (s.replaceAll("\\s+", "").equals(r.get("time_slot").replaceAll("\\s+", ""))) slot = s;
        if (slot == null) return fail("Please choose a valid time slot");
        JSONObject patient = null;
        for (JSONObject f : family(m)) if (f.optString("primary_id").equals(r.get("user_id"))) patient = f;
        if (patient == null) return fail("Please choose a family member registered with your account");
        if (taken(d.optString("doc_id"), date, slot)) return fail("This slot is already booked. Please choose another slot");
        Appointment a = new Appointment();
        a.id = newId();
        a.memberId = m.id;
        a.patientId = patient.optString("primary_id");
        a.relation = patient.optString("relation");
        a.name = new String[]{patient.optString("firstname"), patient.optString("middlename"), patient.optString("lastname")};
        a.docId = d.optString("doc_id");
        a.pccode = d.optString("pccode");
        a.date = date;
        a.slot = slot;
        appointments.put(a.id, a);
        notify(m, a.pccode, System.currentTimeMillis(), "Appointment " + a.id + " with " + d.optString("doc_name") + " on "
                + date + " at " + slot + " is booked for " + join(a.name) + ".");
        return with(ok("Your appointment is booked for " + date + " at " + slot + ". Appointment id " + a.id), "appointmentid", a.id);
    }

    private static int stars(Double rating) { return rating == null ? 0 : (int) Math.round(rating); }

    /** An appointment with every key any list reads. */
    private JSONObject appointmentRow(Appointment a) {
        JSONObject d = doctorRow(doctors.get(a.docId));
        JSONObject pc = polyclinics.getOrDefault(a.pccode, new JSONObject());
        return obj("appointmentid", a.id, "doc_id", a.docId, "doc_name", d.optString("doc_name"),
                "speciality_name", d.optString("speciality_name"), "app_date", a.date.toString(), "app_timeslot", a.slot,
                "firstname", a.name[0], "middlename", a.name[1], "lastname", a.name[2], "user_id", a.patientId,
                "relation", a.relation, "status", a.status, "comments", a.comments,
                "doc_rating", stars(a.docRating), "clinic_rating", stars(a.clinicRating), "oic_rating", stars(a.oicRating),
                "pccode", a.pccode, "polyclinicname", pc.optString("polyclinicname"), "strpolyclinicname", pc.optString("polyclinicname"),
                "pcmobile", pc.optString("mobile"), "profilepic", d.optString("profilepic"));
    }

    private List<Appointment> appointmentsOf(Member m) {
        List<Appointment> out = new ArrayList<>();
        for (Appointment a : appointments.values()) if (a.memberId.equals(m.id)) out.add(a);
        return out;
    }

    private static boolean current(Appointment a) {
        return a.status.equals("booked") && !a.date.isBefore(LocalDate.now());
    }

    private JSONObject appointmentList(Req r) {
        Member m = withProfile(r);
        boolean wantCurrent = !r.get("state").equalsIgnoreCase("H");
        Comparator<Appointment> order = Comparator.comparing((Appointment a) -> a.date).thenComparing(a -> a.slot);
        List<Appointment> chosen = new ArrayList<>();
        for (Appointment a : appointmentsOf(m)) if (current(a) == wantCurrent) chosen.add(a);
        chosen.sort(wantCurrent ? order : order.reversed());
        List<JSONObject> out = new ArrayList<>();
        for (Appointment a : chosen) out.add(appointmentRow(a));
        return rows(out, wantCurrent ? "You have no upcoming appointments" : "You have no past appointments", true);
    }

    private Appointment ownAppointment(Member m, String id) {
        Appointment a = appointments.get(id);
        if (a == null || !a.memberId.equals(m.id)) throw failure("Appointment not found");
        return a;
    }

    private JSONObject cancel(Req r) {
        Member m = session(r, "id");
        Appointment a = ownAppointment(m, r.get("appointmentid"));
        if (!current(a)) return fail("Only an upcoming booked appointment can be cancelled");
        if (r.get("comments").isEmpty()) return fail("Please give a reason for the cancellation");
        a.status = "cancelled";
        a.comments = r.get("comments");
        notify(m, a.pccode, System.currentTimeMillis(), "Appointment " + a.id + " on " + a.date + " at " + a.slot + " is cancelled.");
        return ok("Your appointment has been cancelled successfully");
    }

    // ---------------------------------------------------------------- account

    private JSONObject profileData(Req r) {
        Member m = withProfile(r);
        String[] n = nameOf(m);
        JSONArray deps = new JSONArray();
        for (JSONObject d : m.dependants)
            deps.put(obj("reg_id", d.optString("reg_id"), "firstname", d.optString("firstname"), "middlename", d.optString("middlename"),
                    "lastname", d.optString("lastname"), "relation", d.optString("relation"), "sex", d.optString("sex"),
                    "dateofbirth", d.optString("dateofbirth"), "maritualstatus", d.optString("maritualstatus")));
        JSONObject content = obj("firstname", n[0], "middlename", n[1], "lastname", n[2], "fullname", join(n),
                "email", m.email, "mobile_number", m.mobile, "echs_number", m.echsNumber, "service_number", m.serviceNumber,
                "aadhar_number", m.profile.optString("aadharnumber"), "date_of_retirement", m.retirement,
                "sex", m.profile.optString("sex"), "dateofbirth", m.profile.optString("dateofbirth"),
                "bloodgroup", m.profile.optString("bloodgroup"), "maritualstatus", m.profile.optString("maritualstatus"),
                "forceType", m.profile.optString("forceType"), "category", m.profile.optString("category"),
                "rank", m.profile.optString("rank"), "pccode", m.pccode, "polyclinicname", polyclinicName(m.pccode),
                "dependent_count", m.dependants.size(), "appointmentCount", appointmentsOf(m).size(), "dependent_members", deps);
        return with(ok("Profile details"), "content", content);
    }

    private JSONObject profilePic(Req r) {
        Member m = session(r, "id");
        return with(ok(m.picture.isEmpty() ? "No Image" : "Profile picture"), "content", obj("txtprofilepic", m.picture));
    }

    private JSONObject updatePic(Req r) {
        Member m = session(r, "id");
        JSONObject nested = r.json.optJSONObject("base64");
        String image = nested != null ? nested.optString("base64") : r.raw("base64");
        if (image.trim().isEmpty()) return fail("No image received");
        try {
            if (Base64.getMimeDecoder().decode(image.trim()).length == 0) return fail("No image received");
        } catch (IllegalArgumentException e) {
            return fail("The image is not valid Base64");
        }
        m.picture = image;
        return ok(UPDATED);
    }

    private JSONObject updateMobile(Req r) {
        Member m = session(r, "id");
        String mobile = r.get("mobile_number").replace(" ", "");
        if (!mobile.matches("\\+?\\d{10,13}")) return fail("Please enter a valid mobile number");
        m.mobile = mobile;
        return ok("Mobile number updated successfully");
    }

    private JSONObject addDependents(Req r) throws JSONException {
        Member m = session(r, "id");
        List<JSONObject> deps = dependants(r);
        if (deps.isEmpty()) return fail("Please enter the dependent's details");
        m.dependants.addAll(deps);
        return ok(deps.size() == 1 ? "Dependent added successfully" : deps.size() + " dependents added successfully");
    }

    private JSONObject removeDependent(Req r) {
        Member m = withProfile(r);
        for (JSONObject d : m.dependants)
            if (d.optString("reg_id").equals(r.get("dep_id"))) {
                m.dependants.remove(d);
                return ok("Dependent removed successfully");
            }
        return fail("Dependent not found");
    }

    // ---------------------------------------------------------------- pickers

    private JSONObject cities() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray cities = seed.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) out.add(obj("city", cities.getJSONObject(i).optString("city")));
        return rows(out, NO_DATA, false);
    }

    private String hospitalName(String serno) {
        JSONArray cities = seed.optJSONArray("cities");
        for (int i = 0; cities != null && i < cities.length(); i++) {
            JSONArray hs = cities.optJSONObject(i).optJSONArray("hospitals");
            for (int j = 0; hs != null && j < hs.length(); j++)
                if (hs.optJSONObject(j).optString("serno").equals(serno) || hs.optJSONObject(j).optString("nameofhospital").equalsIgnoreCase(serno))
                    return hs.optJSONObject(j).optString("nameofhospital");
        }
        return null;
    }

    private JSONObject hospitalsIn(Req r) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray cities = seed.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject c = cities.getJSONObject(i);
            if (!c.optString("city").equalsIgnoreCase(r.get("city"))) continue;
            JSONArray hs = c.getJSONArray("hospitals");
            for (int j = 0; j < hs.length(); j++)
                out.add(obj("serno", hs.getJSONObject(j).optString("serno"), "nameofhospital", hs.getJSONObject(j).optString("nameofhospital"),
                        "city", c.optString("city")));
        }
        return rows(out, "No empanelled hospitals found in this city", false);
    }

    private static boolean isForce(JSONObject f, String asked) {
        return asked.isEmpty() || f.optString("strforcetype").equalsIgnoreCase(asked) || f.optString("strforcetypeabbr").equalsIgnoreCase(asked);
    }

    private JSONObject forceTypes() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray forces = seed.getJSONArray("forces");
        for (int i = 0; i < forces.length(); i++)
            out.add(obj("strforcetype", forces.getJSONObject(i).optString("strforcetype"),
                    "strforcetypeabbr", forces.getJSONObject(i).optString("strforcetypeabbr")));
        return rows(out, NO_DATA, false);
    }

    /** Each category of the asked force type (or of every one when none is asked), with its force. */
    private List<JSONObject[]> categoriesOf(String force) throws JSONException {
        List<JSONObject[]> out = new ArrayList<>();
        JSONArray forces = seed.getJSONArray("forces");
        for (int i = 0; i < forces.length(); i++) {
            JSONObject f = forces.getJSONObject(i);
            JSONArray cats = f.getJSONArray("categories");
            if (isForce(f, force)) for (int j = 0; j < cats.length(); j++) out.add(new JSONObject[]{f, cats.getJSONObject(j)});
        }
        return out;
    }

    private JSONObject categories(Req r) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject[] fc : categoriesOf(r.get("FType")))
            out.add(obj("strcategory", fc[1].optString("strcategory"), "strforcetype", fc[0].optString("strforcetype"),
                    "strforcetypeabbr", fc[0].optString("strforcetypeabbr")));
        return rows(out, "No categories found for this force type", false);
    }

    private JSONObject ranks(Req r) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject[] fc : categoriesOf(r.get("FType"))) {
            if (!r.get("Category").isEmpty() && !fc[1].optString("strcategory").equalsIgnoreCase(r.get("Category"))) continue;
            JSONArray ranks = fc[1].getJSONArray("ranks");
            for (int k = 0; k < ranks.length(); k++) {
                JSONObject rank = ranks.getJSONObject(k);
                out.add(obj("strrankname", rank.optString("strrankname"), "pk_intrankid", rank.optString("pk_intrankid"),
                        "strrankabbreviation", rank.optString("strrankabbreviation")));
            }
        }
        return rows(out, "No ranks found for this category", false);
    }

    // ---------------------------------------------------------------- feedback and ratings

    private void keepFeedback(Member m, Req r, String kind) {
        JSONObject f = obj("member", m.id, "kind", kind, "date", LocalDate.now().toString());
        for (String key : new String[]{"appointment_id", "pccode", "subject", "body", "images", "purpose", "type", "suggestion", "preferences"})
            if (r.params.containsKey(key)) with(f, key, r.raw(key));
        feedback.put(f);
    }

    private static String thanks(Req r) {
        return r.get("purpose").equalsIgnoreCase("complain") ? "Your complaint has been registered" : "Thank you for your feedback";
    }

    private JSONObject setFeedback(Req r) {
        Member m = withProfile(r);
        if (r.get("body").isEmpty() && r.get("subject").isEmpty()) return fail("Please write your feedback");
        keepFeedback(m, r, "general");
        return ok(thanks(r));
    }

    private static Double stars(Req r, String key) {
        if (!r.has(key)) return null;
        try {
            double v = Double.parseDouble(r.get(key));
            if (v < 0 || v > 5) throw failure("A rating must be between 0 and 5");
            return v;
        } catch (NumberFormatException e) {
            throw failure("A rating must be a number");
        }
    }

    private JSONObject setRanking(Req r) {
        Member m = session(r, "id");
        String id = r.get("appointment_id");
        Double doc = stars(r, "doc_rating"), clinic = stars(r, "clinic_rating"), oic = stars(r, "oic_rating");
        Referral f = referrals.get(id);
        if (f != null && f.memberId.equals(m.id)) {
            if (clinic == null) return fail("Please rate the hospital");
            if (f.clinicRating != null) return fail("Rating already submitted");
            f.clinicRating = clinic;
            return ok("Thank you for rating");
        }
        Appointment a = ownAppointment(m, id);
        if (doc == null && clinic == null && oic == null) return fail("Please give a rating");
        if (!a.status.equals("completed")) return fail("You can rate an appointment only after your visit");
        if (a.rated) return fail("Rating already submitted");
        a.docRating = doc;
        a.clinicRating = clinic;
        a.oicRating = oic;
        a.rated = true;
        return ok("Thank you for rating");
    }

    private JSONObject appointmentFeedback(Req r) {
        Member m = session(r, "id");
        String id = r.get("appointment_id");
        if (r.get("type").equalsIgnoreCase("referral")) {
            Referral f = referrals.get(id);
            if (f == null || !f.memberId.equals(m.id)) return fail("Referral not found");
        } else if (ownAppointment(m, id).status.equals("cancelled") && r.get("purpose").equalsIgnoreCase("complain")) {
            return fail("A complaint cannot be raised for a cancelled appointment");
        }
        keepFeedback(m, r, "appointment");
        return ok(thanks(r));
    }

    private JSONObject feedbackPreferences(Req r) {
        Member m = session(r, "id");
        Appointment a = ownAppointment(m, r.get("appointment_id"));
        a.preferences = r.raw("preferences");
        keepFeedback(m, r, "preferences");
        return ok("Thank you for your feedback");
    }

    private JSONObject notRated(Req r) {
        Member m = session(r, "id");
        List<JSONObject> out = new ArrayList<>();
        for (Appointment a : appointmentsOf(m)) if (a.status.equals("completed") && !a.rated) out.add(appointmentRow(a));
        return rows(out, "You have no appointments to rate", true);
    }

    // ---------------------------------------------------------------- notifications, referrals, visit records

    private JSONObject notifications(Req r) {
        Member m = withProfile(r);
        List<JSONObject> all = new ArrayList<>(m.notifications);
        all.sort(Comparator.comparing((JSONObject n) -> Long.parseLong(n.optString("date"))).reversed());
        if (all.isEmpty()) return ok("You have no notifications");
        int offset;
        try { offset = Integer.parseInt(r.get("limit").isEmpty() ? "0" : r.get("limit")); }
        catch (NumberFormatException e) { return fail("Invalid page"); }
        if (offset < 0) return fail("Invalid page");
        int from = offset;
        if (from >= all.size()) return ok("No more notifications");
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject n : all.subList(from, Math.min(all.size(), from + 10))) {
            page.add(obj("hostuserid", n.optString("hostuserid"), "guestuserid", n.optString("guestuserid"),
                    "date", n.optString("date"), "message", n.optString("message"), "status", n.optString("status")));
            with(n, "status", "read");
        }
        return with(rows(page, null, true), "total", all.size());
    }

    private JSONObject referralRow(Referral f) {
        JSONObject pc = polyclinics.getOrDefault(f.pccode, new JSONObject());
        return obj("pk_intopdreferralid", f.id, "appointmentid", f.appointmentId == null ? "" : f.appointmentId,
                "doc_name", f.docName, "hospital_type", f.hospitalType, "status", f.status, "strpolyclinicname", f.hospital,
                "intreportedpolyclinicid", f.pccode, "polyclinicname", pc.optString("polyclinicname"),
                "pcmobile", pc.optString("mobile"), "referral_date", f.date.toString(),
                "clinic_rating", stars(f.clinicRating));
    }

    private JSONObject referralList(Req r) {
        Member m = withProfile(r);
        List<JSONObject> out = new ArrayList<>();
        for (Referral f : referrals.values()) if (f.memberId.equals(m.id)) out.add(referralRow(f));
        java.util.Collections.reverse(out);
        return rows(out, "You have no referrals", true);
    }

    private JSONObject visitRecord(Req r, String part) throws JSONException {
        Member m = session(r, "id");
        Appointment a = ownAppointment(m, r.get("appointmentid"));
        List<JSONObject> out = new ArrayList<>();
        if (a.record != null) {
            if (part.equals("diagnostics")) {
                out.add(obj("diseases", a.record.optString("diseases"), "strdiagnosticreport", a.record.getJSONObject("vitals").toString()));
            } else {
                JSONArray rows = a.record.getJSONArray(part);
                for (int i = 0; i < rows.length(); i++) out.add(rows.getJSONObject(i));
            }
        }
        String empty = a.record == null ? "The visit is not completed yet" : part.equals("labtests") ? "No lab tests were prescribed" : "No medicines were prescribed";
        return rows(out, empty, true);
    }

    // ---------------------------------------------------------------- staff and tests

    private static JSONObject pick(JSONObject from, String[] keys, String... aliases) {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            String v = from.optString(key, null);
            for (int i = 0; v == null && i < aliases.length; i += 2) if (aliases[i].equals(key)) v = from.optString(aliases[i + 1], null);
            with(out, key, v == null || from.isNull(key) && v.equals("null") ? "" : v);
        }
        return out;
    }

    private static JSONArray pickAll(JSONArray rows, String[] keys, String... aliases) {
        JSONArray out = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) if (rows.optJSONObject(i) != null) out.put(pick(rows.optJSONObject(i), keys, aliases));
        return out;
    }

    /** Staff: the patient has been seen; record holds diseases, vitals {...}, labtests [...], medicines [...]. */
    public synchronized JSONObject completeVisit(String appointmentId, JSONObject record) {
        Appointment a = appointments.get(appointmentId);
        if (a == null) return fail("Appointment not found");
        if (a.status.equals("cancelled")) return fail("The appointment was cancelled");
        if (record == null) record = new JSONObject();
        JSONObject vitals = record.optJSONObject("vitals");
        if (vitals == null) vitals = record.optJSONObject("diagnosis");
        if (vitals == null) vitals = record;
        JSONArray labs = record.optJSONArray("labtests");
        JSONObject normal = obj("diseases", record.optString("diseases", record.optString("diagnosis", "")),
                "vitals", pick(vitals, new String[]{"Tempareture", "weight", "BloodPressure", "PulseRate", "DiagnosticReport", "NextVisit"},
                        "Tempareture", "Temperature", "Tempareture", "temperature", "BloodPressure", "bloodPressure", "PulseRate", "pulseRate"),
                "labtests", pickAll(labs != null ? labs : record.optJSONArray("labTests"), new String[]{"strmedtestname", "strinstruction", "teststatus"},
                        "strmedtestname", "name", "strinstruction", "instruction", "teststatus", "status"),
                "medicines", pickAll(record.optJSONArray("medicines"),
                        new String[]{"strbrandname", "strdose", "fk_intauid", "strinstruction", "intprescribedquantity"},
                        "strbrandname", "name", "strdose", "dose", "fk_intauid", "days", "strinstruction", "instruction",
                        "intprescribedquantity", "quantity"));
        a.status = "completed";
        a.record = normal;
        Member m = members.get(a.memberId);
        notify(m, a.pccode, System.currentTimeMillis(), "Your visit of " + a.date + " (appointment " + a.id
                + ") is complete. Please rate your experience.");
        return with(ok("Visit completed"), "content", appointmentRow(a));
    }

    /**
     * Staff: refers a member (given by an appointment id, e-mail or member id) to an empanelled hospital.
     * details: hospital (serno or name), hospital_type, doc_name, status — all optional.
     */
    public synchronized JSONObject refer(String appointmentOrMember, JSONObject details) {
        if (details == null) details = new JSONObject();
        Appointment a = appointments.get(appointmentOrMember);
        Member m = a != null ? members.get(a.memberId) : memberOf(appointmentOrMember == null ? "" : appointmentOrMember);
        if (m == null) return fail("No such appointment or member");
        String hospital = details.optString("hospital", details.optString("serno", details.optString("nameofhospital", "")));
        Referral f = new Referral();
        f.id = newId();
        f.memberId = m.id;
        f.appointmentId = a == null ? null : a.id;
        f.pccode = a != null ? a.pccode : !m.pccode.isEmpty() ? m.pccode : polyclinics.keySet().iterator().next();
        f.hospital = hospitalName(hospital) != null ? hospitalName(hospital) : hospital.isEmpty() ? "Service Hospital" : hospital;
        f.hospitalType = details.optString("hospital_type", "Empanelled Hospital");
        f.docName = details.optString("doc_name", a != null ? doctors.get(a.docId).optString("doc_name") : "");
        f.status = details.optString("status", "Referred");
        f.date = LocalDate.now();
        referrals.put(f.id, f);
        notify(m, f.pccode, System.currentTimeMillis(), "You have been referred to " + f.hospital + ".");
        return with(ok("Referral created"), "content", referralRow(f));
    }

    /** Staff: the member's account is deactivated (getStatus answers "0", login is refused). */
    public synchronized JSONObject deactivate(String email) {
        Member m = memberOf(email == null ? "" : email);
        if (m == null) return fail("Member not found");
        m.active = false;
        return ok("Account deactivated");
    }

    public synchronized String password(String email) {
        Member m = memberOf(email);
        return m == null ? null : m.mailedPassword;
    }

    public synchronized String otp(String email) {
        Member m = memberOf(email);
        return m == null ? null : m.otp;
    }

    /** The appointment as the lists show it, or null. */
    public synchronized JSONObject appointment(String id) {
        Appointment a = appointments.get(id);
        return a == null ? null : with(appointmentRow(a), "preferences", a.preferences);
    }

    /** Every feedback, complaint and rating preference received, oldest first (a copy). */
    public synchronized JSONArray feedback() {
        try { return new JSONArray(feedback.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }
}
