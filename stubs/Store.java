// Stand-in for the app's server (not the real one): the in-memory state, seeded from stubs/seed.txt.
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

final class Store {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    static final class User {
        int id;
        String login, password, type, name, mobile, pkg, color;
        User parent;
        double main, dmr;
    }

    record Operator(String service, String opcode, String name, double comm) {
    }

    static final class Recharge {
        int id;
        User user;
        Operator op;
        String number, status, ref;
        double amount, comm, closing;
        LocalDate date;
    }

    static final class Ledger {
        int id;
        User user;
        String wallet, type, note;
        double debit, credit, balance;
        LocalDate date;
    }

    static final class Bank {
        int id;
        String name, ifsc;
    }

    static final class Detail {
        int id, bankId;
        User owner;
        String type, accountNo, branch, ifsc, accountName;
    }

    static final class Request {
        int id;
        User user, to;
        Detail bank;
        String mode, wallet, ref;
        double amount;
        LocalDate date;
    }

    static final class Sender {
        int id;
        String mobile, name, surname, pincode, otp;
        boolean verified;
        double total, consumed;
    }

    static final class Bene {
        int id;
        Sender sender;
        String name, ifsc, account, bank, mobile, otp;
    }

    static final class Transfer {
        int id;
        User user;
        Sender sender;
        Bene bene;
        String mode, status, ref;
        double amount, charge, closing;
        LocalDate date;
    }

    final Map<String, String> settings = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Operator> operators = new ArrayList<>();
    final List<String[]> plans = new ArrayList<>();
    final List<String> banners = new ArrayList<>();
    final List<String[]> packages = new ArrayList<>();
    final List<String> ledgerTypes = new ArrayList<>();
    final List<Bank> banks = new ArrayList<>();
    final List<Detail> details = new ArrayList<>();
    final List<String[]> areas = new ArrayList<>();
    final List<Sender> senders = new ArrayList<>();
    final List<Bene> benes = new ArrayList<>();
    final List<Recharge> recharges = new ArrayList<>();
    final List<Ledger> ledger = new ArrayList<>();
    final List<Request> requests = new ArrayList<>();
    final List<Transfer> transfers = new ArrayList<>();
    final Random random = new SecureRandom();
    String lastSms;
    private int seq = 1000;

    /**
     * State is read from the seed file at each start and kept in memory only, so nothing changed
     * by requests survives stop(); the stubs.seed system property changes the path.
     */
    static Store load() throws IOException {
        Path file = Path.of(System.getProperty("stubs.seed", "stubs/seed.txt"));
        Store s = new Store();
        Map<String, String> parents = new HashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "set" -> s.settings.put(f[1], f[2]);
                case "user" -> {
                    User u = new User();
                    u.id = Integer.parseInt(f[1]);
                    u.login = f[2];
                    u.password = f[3];
                    u.type = f[4];
                    parents.put(f[2], f[5]);
                    u.name = f[6];
                    u.mobile = f[7];
                    u.main = Double.parseDouble(f[8]);
                    u.dmr = Double.parseDouble(f[9]);
                    u.pkg = f[10];
                    u.color = f[11];
                    s.users.put(u.login, u);
                }
                case "op" -> s.operators.add(new Operator(f[1], f[2], f[3], Double.parseDouble(f[4])));
                case "plan" -> s.plans.add(new String[] {f[1], f[2], f[3]});
                case "banner" -> s.banners.add(f[1]);
                case "package" -> s.packages.add(new String[] {f[1], f[2], f[3]});
                case "ltype" -> s.ledgerTypes.add(f[1]);
                case "bank" -> {
                    Bank b = new Bank();
                    b.id = Integer.parseInt(f[1]);
                    b.name = f[2];
                    b.ifsc = f[3];
                    s.banks.add(b);
                }
                case "detail" -> {
                    Detail d = new Detail();
                    d.id = Integer.parseInt(f[1]);
                    // A detail line must follow its owner's user line, or the owner is null.
                    d.owner = s.users.get(f[2]);
                    d.bankId = Integer.parseInt(f[3]);
                    d.type = f[4];
                    d.accountNo = f[5];
                    d.branch = f[6];
                    d.ifsc = f[7];
                    d.accountName = f[8];
                    s.details.add(d);
                }
                case "area" -> s.areas.add(new String[] {f[1], f[2], f[3], f[4]});
                case "sender" -> {
                    Sender x = new Sender();
                    x.id = Integer.parseInt(f[1]);
                    x.mobile = f[2];
                    x.name = f[3];
                    x.surname = f[4];
                    x.pincode = f[5];
                    x.verified = f[6].equals("1");
                    x.total = Double.parseDouble(f[7]);
                    x.consumed = Double.parseDouble(f[8]);
                    s.senders.add(x);
                }
                case "bene" -> {
                    Bene b = new Bene();
                    b.id = Integer.parseInt(f[1]);
                    b.sender = s.sender(f[2]);
                    b.name = f[3];
                    b.ifsc = f[4];
                    b.account = f[5];
                    b.mobile = f[6];
                    // Bank lines must come before bene lines; otherwise the bank name falls back
                    // to Other bank.
                    b.bank = s.bankByIfsc(b.ifsc);
                    s.benes.add(b);
                }
                default -> throw new IOException("Unknown seed line: " + line);
            }
        }
        // Parents are linked after all lines are read, so a parent may appear later in the file;
        // an unknown parent login leaves parent null.
        for (User u : s.users.values()) {
            u.parent = s.users.get(parents.get(u.login));
        }
        return s;
    }

    int nextId() {
        return ++seq;
    }

    String setting(String key) {
        return settings.getOrDefault(key, "");
    }

    /** Random 6-digit code, e.g. an OTP. */
    String code() {
        // Codes come from SecureRandom and are never fixed, so a test reads the OTP through
        // lastSms() instead of expecting a known value.
        return String.format("%06d", random.nextInt(1_000_000));
    }

    /** Operator reference of a completed recharge or transfer. */
    String reference(String prefix) {
        return prefix + nextId() + String.format("%04d", random.nextInt(10_000));
    }

    /** The SMS the real server would send: printed to the log and kept for lastSms(). */
    void sms(String mobile, String text) {
        lastSms = text;
        System.out.println("SMS to " + mobile + ": " + text);
    }

    User userByIdOrLogin(String key) {
        return find(new ArrayList<>(users.values()), u -> u.login.equals(key) || String.valueOf(u.id).equals(key));
    }

    boolean isBelow(User u, User top) {
        for (User p = u.parent; p != null; p = p.parent) {
            if (p == top) {
                return true;
            }
        }
        return false;
    }

    List<User> downline(User top) {
        return users.values().stream().filter(u -> isBelow(u, top)).toList();
    }

    static <T> T find(List<T> list, Predicate<T> test) {
        for (T item : list) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }

    Operator operator(String opcode) {
        return find(operators, o -> o.opcode().equalsIgnoreCase(opcode));
    }

    Bank bank(String id) {
        return find(banks, b -> String.valueOf(b.id).equals(id));
    }

    String bankName(int id) {
        Bank b = bank(String.valueOf(id));
        return b == null ? "" : b.name;
    }

    /** Bank of an IFSC code, by its first four letters. */
    String bankByIfsc(String ifsc) {
        // Only the first four letters are compared, ignoring case, so any IFSC sharing those
        // letters with a seeded bank's code matches it; a code shorter than four letters always
        // gives Other bank.
        Bank b = find(banks, x -> ifsc.length() >= 4 && x.ifsc.regionMatches(true, 0, ifsc, 0, 4));
        return b == null ? "Other bank" : b.name;
    }

    Detail detail(String id) {
        return find(details, d -> String.valueOf(d.id).equals(id));
    }

    Sender sender(String id) {
        return find(senders, x -> String.valueOf(x.id).equals(id));
    }

    Sender senderByMobile(String mobile) {
        return find(senders, x -> x.mobile.equals(mobile));
    }

    List<Bene> benes(Sender x) {
        return benes.stream().filter(b -> b.sender == x).toList();
    }

    /** Moves money in or out of a wallet ("Main" or "DMR") and writes the ledger row. */
    Ledger book(User u, String wallet, String type, double amount, String note) {
        double value = round(amount);
        // Any wallet name other than DMR is booked to Main.
        if (wallet.equals("DMR")) {
            u.dmr = round(u.dmr + value);
        } else {
            u.main = round(u.main + value);
        }
        Ledger l = new Ledger();
        l.id = nextId();
        l.user = u;
        l.wallet = wallet;
        l.type = type;
        l.note = note;
        // A negative amount is a debit: booking -50 to Main lowers main by 50 and records debit
        // 50, credit 0 and the new main as the balance.
        l.debit = value < 0 ? -value : 0;
        l.credit = value > 0 ? value : 0;
        l.balance = wallet.equals("DMR") ? u.dmr : u.main;
        l.date = LocalDate.now();
        ledger.add(l);
        return l;
    }

    static double round(double v) {
        // Rounds to cents: 12.346 becomes 1234.6, then 1235, then 12.35.
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** A dd-MM-yyyy date, or null for "null", empty or unreadable text (no bound). */
    static LocalDate day(String text) {
        try {
            return text == null || text.isEmpty() || text.equals("null") ? null : LocalDate.parse(text, DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static boolean within(LocalDate d, LocalDate from, LocalDate to) {
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }
}
