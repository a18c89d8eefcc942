// Stand-in for the app's server (not the real one): answers each <name>.aspx from the in-memory state.
package stubs;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.Store.Bank;
import stubs.Store.Bene;
import stubs.Store.Detail;
import stubs.Store.Ledger;
import stubs.Store.Operator;
import stubs.Store.Recharge;
import stubs.Store.Request;
import stubs.Store.Sender;
import stubs.Store.Transfer;
import stubs.Store.User;

final class Api {

    private static final String[] STATUSES = {"Success", "Failure", "In Process", "Reversed"};

    /** A refused call: its message becomes the Failure reply. */
    private static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message, null, false, false);
        }
    }

    private final Store s;
    private final String base;

    Api(Store s, String base) {
        this.s = s;
        this.base = base;
    }

    /** The reply to one call; the login pair is checked first. */
    String handle(String name, Map<String, String> q) {
        try {
            User u = s.users.get(q.getOrDefault("UserName", ""));
            refuseIf(u == null || !u.password.equals(q.get("Password")), "Invalid login");
            return call(name.toLowerCase(Locale.ROOT), u, q);
        } catch (Refused e) {
            return Xml.fail(e.getMessage());
        }
    }

    private String call(String name, User u, Map<String, String> q) {
        return switch (name) {
            case "login" -> login(u);
            case "getoperator" -> operators(q);
            case "getplans" -> plans(q);
            case "getbanners" -> banners();
            case "mobrecharge" -> recharge(u, q);
            case "dthinfo" -> dthInfo(u, q);
            case "getsubdivision" -> areas("JHAR");
            case "getcity" -> areas("TPL");
            case "getstatus" -> choices(STATUSES);
            case "getrecharges" -> recharges(List.of(u), q, filter(q, "status"), filter(q, "searchno"));
            case "getrecharges2" -> recharges(downlineOf(u, q), q, null, null);
            case "getusers" -> users(u, q);
            case "getcomm" -> commissions();
            case "getpackage" -> packages(q);
            case "register2" -> register(u, q);
            case "changepwd" -> changePassword(u, q);
            case "updatepayment" -> paymentRequest(u, q);
            case "getupi" -> upi(u);
            case "paymentreqlist2" -> requestList(u);
            case "updatepayrequest" -> settle(request(r -> r.to == u, p(q, "payid"), null), q, "Remarks");
            case "updatepayrequestupi" -> settle(request(r -> r.user == u, null, p(q, "UPIRefno")), q, "message");
            case "credittransfer" -> creditTransfer(u, q, "Main");
            case "credittransfer2" -> creditTransfer(u, q, "DMR");
            case "getypes" -> choices(s.ledgerTypes.toArray(new String[0]));
            case "acreport" -> accountReport(u, q);
            case "acstmt" -> statement(u, q);
            case "addbank" -> addBank(q);
            case "banklist" -> bankList(q);
            case "updatebank" -> updateBank(q);
            case "deletebank" -> deleteBank(q);
            case "getifsc" -> ifscList();
            case "bankdetails" -> addDetail(u, q);
            case "bankdetailslist" -> detailList(u, q);
            case "updatebankdetails" -> updateDetail(u, q);
            case "deletebankdetails" -> deleteDetail(u, q);
            case "getbanks" -> companyBanks(u);
            case "getsender" -> getSender(q);
            case "sendervalidate" -> validateSender(q, "remitterid", "otp");
            case "addsender" -> addSender(q);
            case "getsender2" -> validateSender(q, "senderid", "OTP");
            case "addbene" -> addBene(q);
            case "deletebene" -> deleteBene(q);
            case "deletebeneotp" -> deleteBeneOtp(q);
            case "dmr" -> transfer(u, q);
            case "getdmr" -> transfers(u, q);
            case "getdmrlist" -> transferList(u, q);
            default -> throw new Refused("Unknown request " + name);
        };
    }

    // ---- login, operators, recharges, users ----

    private String login(User u) {
        return Xml.ok("Login successful", "usertype", u.type, "balance", Store.money(u.main),
                "balance2", Store.money(u.dmr), "color", u.color, "news", s.setting("news"), "name", u.name);
    }

    private String image(String name) {
        return base + "img/" + name + ".png";
    }

    private String operators(Map<String, String> q) {
        Xml.Rows rows = new Xml.Rows();
        for (Operator o : s.operators) {
            if (o.service().equalsIgnoreCase(p(q, "rechargetype"))) {
                rows.row("Operator", o.name(), "Logo", image(o.opcode()), "Opcode", o.opcode(), "Service", o.service());
            }
        }
        return rows.toString();
    }

    private String plans(Map<String, String> q) {
        Xml.Rows rows = new Xml.Rows();
        for (String[] plan : s.plans) {
            if (plan[0].equalsIgnoreCase(p(q, "operatorcode"))) {
                rows.row("Amount", plan[1], "Offer", plan[2]);
            }
        }
        return rows.toString();
    }

    private String banners() {
        Xml.Rows rows = new Xml.Rows();
        for (int i = 0; i < s.banners.size(); i++) {
            rows.row("Image", image(s.banners.get(i)), "Id", String.valueOf(i + 1));
        }
        return rows.toString();
    }

    private String recharge(User u, Map<String, String> q) {
        Operator o = s.operator(p(q, "operatorcode"));
        String type = p(q, "rechargeType");
        String number = p(q, "number");
        double amount = amount(p(q, "amount"));
        String field1 = p(q, "field1");
        refuseIf(o == null, "Unknown operator code " + p(q, "operatorcode"));
        refuseIf(!o.service().equalsIgnoreCase(type), o.name() + " is not a " + type + " operator");
        refuseIf(number.isEmpty(), "Please enter the number");
        refuseIf(amount <= 0, "Please enter a valid amount");
        refuseIf(o.opcode().equals("MSEDC") && (field1.isEmpty() || p(q, "field2").isEmpty()),
                "Please enter the billing unit and processing cycle");
        refuseIf(List.of("JHAR", "TPL").contains(o.opcode()) && area(o.opcode(), field1) == null,
                "Unknown subdivision / city code " + field1);
        refuseIf(u.main < amount, "Insufficient balance. Your balance is Rs " + Store.money(u.main));
        Recharge r = new Recharge();
        r.id = s.nextId();
        r.user = u;
        r.op = o;
        r.number = number;
        r.amount = amount;
        r.comm = Store.round(amount * o.comm() / 100);
        r.status = "Success";
        r.ref = s.reference("OP");
        r.date = LocalDate.now();
        s.book(u, "Main", "Recharge", -amount, o.name() + " " + number + " (" + r.id + ")");
        s.book(u, "Main", "Commission", r.comm, "Commission on " + r.id);
        r.closing = u.main;
        s.recharges.add(r);
        return Xml.ok("Recharge of Rs " + Store.money(amount) + " to " + number + " successful. Operator ref " + r.ref,
                "id", String.valueOf(r.id), "operatorref", r.ref, "balance", Store.money(u.main),
                "balance2", Store.money(u.dmr));
    }

    private String[] area(String opcode, String code) {
        return Store.find(s.areas, a -> a[0].equals(opcode) && a[2].equalsIgnoreCase(code));
    }

    private String dthInfo(User u, Map<String, String> q) {
        String number = p(q, "number");
        StringBuilder b = new StringBuilder("<b>Number:</b> ").append(Xml.esc(number))
                .append("<br><b>Operator:</b> ").append(Xml.esc(p(q, "Operator"))).append("<br>");
        Recharge last = Store.find(reversed(s.recharges), r -> r.user == u && r.number.equals(number));
        if (last == null) {
            return b.append("No recharge of this number found on your account.").toString();
        }
        return b.append("<b>Last recharge:</b> Rs ").append(Store.money(last.amount)).append(" on ")
                .append(last.date.format(Store.DAY)).append(" (").append(last.status).append(", ")
                .append(Xml.esc(last.op.name())).append(", ref ").append(last.ref).append(")").toString();
    }

    private String areas(String opcode) {
        Xml.Rows rows = new Xml.Rows();
        for (String[] a : s.areas) {
            if (a[0].equals(opcode)) {
                rows.row("Subdivision", a[1], "Code", a[2], "Id", a[3]);
            }
        }
        return rows.toString();
    }

    /** Spinner choices (getstatus, getypes): "All" first, each label is its own Id. */
    private static String choices(String[] labels) {
        Xml.Rows rows = new Xml.Rows().row("User", "All", "Id", "All");
        for (String label : labels) {
            rows.row("User", label, "Id", label);
        }
        return rows.toString();
    }

    /** Users whose recharges getrecharges2 lists: the downline, or the one chosen in it. */
    private List<User> downlineOf(User u, Map<String, String> q) {
        List<User> list = s.downline(u);
        String id = filter(q, "userid");
        if (id == null || id.equals("0")) {
            return list;
        }
        User one = s.userByIdOrLogin(id);
        return list.contains(one) ? List.of(one) : List.of();
    }

    private String recharges(List<User> who, Map<String, String> q, String status, String search) {
        LocalDate from = Store.day(p(q, "from"));
        LocalDate to = Store.day(p(q, "to"));
        Xml.Rows rows = new Xml.Rows();
        for (Recharge r : reversed(s.recharges)) {
            if (!who.contains(r.user) || !Store.within(r.date, from, to)
                    || status != null && !status.equals("All") && !status.equalsIgnoreCase(r.status)
                    || search != null && !r.number.contains(search) && !r.ref.contains(search)) {
                continue;
            }
            rows.row("Logo", image(r.op.opcode()), "Service", r.op.service(), "Id", String.valueOf(r.id),
                    "Operator", r.op.name(), "Number", r.number, "Cost", Store.money(r.amount - r.comm),
                    "Amount", Store.money(r.amount), "ClosingBal", Store.money(r.closing), "Status", r.status,
                    "CommAmt", Store.money(r.comm), "User", r.user.login, "Date", r.date.format(Store.DAY),
                    "OperatorRef", r.ref, "Dispute", "No");
        }
        return rows.toString();
    }

    private String users(User u, Map<String, String> q) {
        String type = filter(q, "Usertype");
        Xml.Rows rows = new Xml.Rows();
        for (User d : s.downline(u)) {
            if (type == null || type.equalsIgnoreCase(d.type)) {
                rows.row("User", d.login, "Id", String.valueOf(d.id), "Name", d.name, "Mobile", d.mobile,
                        "Balance", Store.money(d.main), "Balance2", Store.money(d.dmr), "Usertype", d.type);
            }
        }
        return rows.toString();
    }

    private String commissions() {
        Xml.Rows rows = new Xml.Rows();
        for (Operator o : s.operators) {
            rows.row("Service", o.service(), "Operator", o.name(), "Amount", Store.money(o.comm()));
        }
        return rows.toString();
    }

    private String packages(Map<String, String> q) {
        Xml.Rows rows = new Xml.Rows();
        for (String[] pkg : s.packages) {
            if (pkg[0].equalsIgnoreCase(p(q, "Usertype"))) {
                rows.row("Service", pkg[2], "Id", pkg[1]);
            }
        }
        return rows.toString();
    }

    private String register(User u, Map<String, String> q) {
        String type = p(q, "Usertype");
        String login = p(q, "Username1");
        List<String> allowed = switch (u.type) {
            case "Administrator", "Super Admin" -> List.of("Super Distributor", "Distributor", "Retailer");
            case "Super Distributor" -> List.of("Distributor", "Retailer");
            case "Distributor" -> List.of("Retailer");
            default -> List.of();
        };
        refuseIf(!allowed.contains(type), "A " + u.type + " cannot add a user of type '" + type + "'");
        refuseIf(Store.find(s.packages, k -> k[0].equals(type) && k[1].equals(p(q, "Package"))) == null,
                "Please select a package for " + type);
        refuseIf(login.isEmpty() || p(q, "Name").isEmpty() || p(q, "Mobile").isEmpty(),
                "Please enter username, name and mobile no");
        refuseIf(s.users.containsKey(login), "Username " + login + " is already taken");
        User n = new User();
        n.id = s.nextId();
        n.login = login;
        n.password = s.code();
        n.type = type;
        n.parent = u;
        n.name = p(q, "Name");
        n.mobile = p(q, "Mobile");
        n.pkg = p(q, "Package");
        n.color = u.color;
        s.users.put(login, n);
        s.sms(n.mobile, "Welcome " + n.name + ", your login is " + login + " and password " + n.password);
        return Xml.ok(type + " " + login + " added. The password was sent by SMS to " + n.mobile,
                "id", String.valueOf(n.id));
    }

    private String changePassword(User u, Map<String, String> q) {
        String next = q.getOrDefault("NewPassword", "");
        refuseIf(!u.password.equals(q.get("OldPassword")), "Old password is wrong");
        refuseIf(next.isBlank(), "Please enter the new password");
        u.password = next;
        return Xml.ok("Password changed successfully");
    }

    // ---- wallet and reports ----

    private String paymentRequest(User u, Map<String, String> q) {
        String bankId = p(q, "bankid");
        String wallet = p(q, "balancetype");
        double amount = amount(p(q, "amount"));
        Detail d = s.detail(bankId);
        refuseIf(u.parent == null, "You have no parent to send a payment request to");
        refuseIf(!bankId.equals("0") && (d == null || d.owner != u.parent), "Please select a bank");
        refuseIf(p(q, "mode").isEmpty(), "Please select a payment mode");
        refuseIf(!wallet.equals("Main") && !wallet.equals("DMR"), "Balance type must be Main or DMR");
        refuseIf(amount <= 0, "Please enter a valid amount");
        refuseIf(p(q, "UPIRefno").isEmpty(), "Please enter the reference no");
        Request r = new Request();
        r.id = s.nextId();
        r.user = u;
        r.to = u.parent;
        r.bank = bankId.equals("0") ? null : d;
        r.mode = p(q, "mode");
        r.wallet = wallet;
        r.amount = amount;
        r.ref = p(q, "UPIRefno");
        r.date = LocalDate.now();
        s.requests.add(r);
        return Xml.ok("Payment request of Rs " + Store.money(amount) + " sent to " + u.parent.login,
                "id", String.valueOf(r.id));
    }

    private String upi(User u) {
        long pending = s.requests.stream().filter(r -> r.user == u).count();
        return Xml.ok("You have " + pending + " payment request(s) waiting for approval. Main balance Rs "
                + Store.money(u.main) + ", DMR balance Rs " + Store.money(u.dmr),
                "balance", Store.money(u.main), "balance2", Store.money(u.dmr));
    }

    private String requestList(User u) {
        Xml.Rows rows = new Xml.Rows();
        for (Request r : s.requests) {
            if (r.to == u) {
                rows.row("Bank", r.bank == null ? "-" : s.bankName(r.bank.bankId), "Id", String.valueOf(r.id),
                        "PaymentMode", r.mode, "Accountno", r.bank == null ? "-" : r.bank.accountNo,
                        "Date", r.date.format(Store.DAY), "User", r.user.login, "Balancetype", r.wallet,
                        "Amount", Store.money(r.amount), "TranNo", r.ref);
            }
        }
        return rows.toString();
    }

    /** The pending request that passes the test and has the given id or reference; refused if none. */
    private Request request(java.util.function.Predicate<Request> test, String id, String ref) {
        Request r = Store.find(s.requests, x -> test.test(x)
                && (id == null || String.valueOf(x.id).equals(id)) && (ref == null || x.ref.equals(ref)));
        refuseIf(r == null, "Payment request not found");
        return r;
    }

    /** Accepted credits the requester's wallet, Rejected does not; either way the request is settled. */
    private String settle(Request r, Map<String, String> q, String remarks) {
        String status = p(q, "status");
        String text = "Rs " + Store.money(r.amount) + " to " + r.user.login + " (" + r.wallet + ")";
        refuseIf(!status.equals("Accepted") && !status.equals("Rejected"), "Status must be Accepted or Rejected");
        s.requests.remove(r);
        if (status.equals("Rejected")) {
            return Xml.ok("Payment request rejected: " + text + " not credited");
        }
        s.book(r.user, r.wallet, "Payment Request", r.amount, "Request " + r.id + " " + p(q, remarks));
        return Xml.ok("Payment request accepted: " + text + " credited");
    }

    private String creditTransfer(User u, Map<String, String> q, String wallet) {
        String who = p(q, "CreditUser").isEmpty() ? p(q, "Username1") : p(q, "CreditUser");
        User t = s.userByIdOrLogin(who);
        double amount = amount(p(q, "Amount"));
        String type = p(q, "TransType");
        refuseIf(t == null || !s.isBelow(t, u), "User " + who + " is not in your downline");
        refuseIf(amount <= 0, "Please enter a valid amount");
        refuseIf(!type.equals("C") && !type.equals("D"), "Transaction type must be C or D");
        User from = type.equals("C") ? u : t;
        User to = type.equals("C") ? t : u;
        double available = wallet.equals("DMR") ? from.dmr : from.main;
        refuseIf(available < amount,
                from.login + " has insufficient " + wallet + " balance (Rs " + Store.money(available) + ")");
        String remarks = p(q, "Remarks");
        s.book(from, wallet, "Debit", -amount, "To " + to.login + " " + remarks);
        s.book(to, wallet, "Credit", amount, "From " + from.login + " " + remarks);
        return Xml.ok((type.equals("C") ? "Credited Rs " : "Debited Rs ") + Store.money(amount)
                + (type.equals("C") ? " to " : " from ") + t.login + " (" + wallet + ")",
                "balance", Store.money(u.main), "balance2", Store.money(u.dmr));
    }

    private String accountReport(User u, Map<String, String> q) {
        LocalDate from = Store.day(p(q, "from"));
        LocalDate to = Store.day(p(q, "to"));
        String type = filter(q, "rtype");
        Xml.Rows rows = new Xml.Rows();
        for (Ledger l : reversed(s.ledger)) {
            if (l.user == u && l.wallet.equals("Main") && Store.within(l.date, from, to)
                    && (type == null || type.equals("All") || type.equalsIgnoreCase(l.type))) {
                rows.row("Id", String.valueOf(l.id), "Debit", Store.money(l.debit), "Credit", Store.money(l.credit),
                        "Balance", Store.money(l.balance), "TransactionType", l.type, "User", u.login,
                        "Date", l.date.format(Store.DAY), "Remarks", l.note);
            }
        }
        return rows.toString();
    }

    /** Ledger sums over the range, Main wallet then DMR wallet (tags with suffix 2). */
    private String statement(User u, Map<String, String> q) {
        LocalDate from = Store.day(p(q, "from"));
        LocalDate to = Store.day(p(q, "to"));
        List<String> pairs = new ArrayList<>(List.of("username", u.login, "mobile", u.mobile));
        for (String wallet : List.of("Main", "DMR")) {
            double later = 0;
            double[] sums = new double[6];
            for (Ledger l : s.ledger) {
                if (l.user != u || !l.wallet.equals(wallet)) {
                    continue;
                }
                if (from == null || !l.date.isBefore(from)) {
                    later += l.credit - l.debit;
                }
                if (Store.within(l.date, from, to)) {
                    switch (l.type) {
                        case "Credit", "Payment Request" -> sums[0] += l.credit;
                        case "Debit" -> sums[1] += l.debit;
                        case "Recharge", "Money Transfer" -> sums[2] += l.debit;
                        case "Surcharge" -> sums[3] += l.debit;
                        case "Commission" -> sums[4] += l.credit;
                        default -> { }
                    }
                    sums[5] += l.credit - l.debit;
                }
            }
            double opening = (wallet.equals("DMR") ? u.dmr : u.main) - later;
            String n = wallet.equals("DMR") ? "2" : "";
            pairs.addAll(List.of("addbal" + n, Store.money(sums[0]), "baltransfer" + n, Store.money(sums[1]),
                    "success" + n, Store.money(sums[2]), "surcharge" + n, Store.money(sums[3]),
                    "comm" + n, Store.money(sums[4]), "opBal" + n, Store.money(opening),
                    "cloBal" + n, Store.money(opening + sums[5])));
        }
        return Xml.ok("Statement of " + u.login, pairs.toArray(new String[0]));
    }

    // ---- banks and bank details ----

    private String addBank(Map<String, String> q) {
        String name = p(q, "Bank");
        refuseIf(name.isEmpty(), "Please enter the bank name");
        refuseIf(Store.find(s.banks, b -> b.name.equalsIgnoreCase(name)) != null, "Bank " + name + " already exists");
        Bank b = new Bank();
        b.id = s.nextId();
        b.name = name;
        b.ifsc = (name.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "") + "XXXX").substring(0, 4)
                + String.format("0%06d", b.id);
        s.banks.add(b);
        return Xml.ok("Bank " + name + " added", "id", String.valueOf(b.id));
    }

    private String bankList(Map<String, String> q) {
        String search = filter(q, "searchtext");
        Xml.Rows rows = new Xml.Rows();
        for (Bank b : s.banks) {
            if (search == null || contains(b.name, search)) {
                rows.row("Bank", b.name, "Id", String.valueOf(b.id), "IFSCode", b.ifsc);
            }
        }
        return rows.toString();
    }

    private String updateBank(Map<String, String> q) {
        Bank b = s.bank(p(q, "Id"));
        refuseIf(b == null, "Bank not found");
        refuseIf(p(q, "BankName").isEmpty(), "Please enter the bank name");
        b.name = p(q, "BankName");
        return Xml.ok("Bank updated");
    }

    private String deleteBank(Map<String, String> q) {
        Bank b = s.bank(p(q, "Id"));
        refuseIf(b == null, "Bank not found");
        s.banks.remove(b);
        return Xml.ok("Bank " + b.name + " deleted");
    }

    private String ifscList() {
        Xml.Rows rows = new Xml.Rows();
        for (Bank b : s.banks) {
            rows.row("Bank", b.name, "IFSCode", b.ifsc, "Id", String.valueOf(b.id));
        }
        return rows.toString();
    }

    private String addDetail(User u, Map<String, String> q) {
        refuseIf(s.bank(p(q, "bankid")) == null, "Please select a bank");
        for (String field : List.of("AccountType", "AccountNo", "IFSCode", "Branch", "AccountName")) {
            refuseIf(p(q, field).isEmpty(), "Please enter " + field);
        }
        Detail d = new Detail();
        d.id = s.nextId();
        d.owner = u;
        d.bankId = Integer.parseInt(p(q, "bankid"));
        d.type = p(q, "AccountType");
        d.accountNo = p(q, "AccountNo");
        d.branch = p(q, "Branch");
        d.ifsc = p(q, "IFSCode");
        d.accountName = p(q, "AccountName");
        s.details.add(d);
        return Xml.ok("Bank details added", "id", String.valueOf(d.id));
    }

    private String detailList(User u, Map<String, String> q) {
        String search = filter(q, "searchtext");
        Xml.Rows rows = new Xml.Rows();
        for (Detail d : s.details) {
            String bank = s.bankName(d.bankId);
            String all = String.join("|", bank, d.accountNo, d.accountName, d.ifsc, d.branch, d.type);
            if (d.owner == u && (search == null || contains(all, search))) {
                rows.row("Bank", bank, "Id", String.valueOf(d.id), "Branch", d.branch, "AccountNo", d.accountNo,
                        "IFSCode", d.ifsc, "AccountName", d.accountName, "AccountType", d.type,
                        "Bankid", String.valueOf(d.bankId));
            }
        }
        return rows.toString();
    }

    /** The caller's own bank detail record named by "id"; refused if none. */
    private Detail ownDetail(User u, Map<String, String> q) {
        Detail d = s.detail(p(q, "id"));
        refuseIf(d == null || d.owner != u, "Bank details not found");
        return d;
    }

    /** Updates the fields sent; an unknown bank or account type keeps the old value. */
    private String updateDetail(User u, Map<String, String> q) {
        Detail d = ownDetail(u, q);
        d.bankId = s.bank(p(q, "Bankid")) == null ? d.bankId : Integer.parseInt(p(q, "Bankid"));
        d.type = List.of("Current", "Saving").contains(p(q, "AccountType")) ? p(q, "AccountType") : d.type;
        d.accountName = p(q, "AccountName").isEmpty() ? d.accountName : p(q, "AccountName");
        d.accountNo = p(q, "AccountNo").isEmpty() ? d.accountNo : p(q, "AccountNo");
        d.ifsc = p(q, "IFSCode").isEmpty() ? d.ifsc : p(q, "IFSCode");
        d.branch = p(q, "Branch").isEmpty() ? d.branch : p(q, "Branch");
        return Xml.ok("Bank details updated");
    }

    private String deleteDetail(User u, Map<String, String> q) {
        s.details.remove(ownDetail(u, q));
        return Xml.ok("Bank details deleted");
    }

    /** The company's accounts: the parent's records, or the caller's own at the top. */
    private String companyBanks(User u) {
        User owner = u.parent == null ? u : u.parent;
        Xml.Rows rows = new Xml.Rows();
        for (Detail d : s.details) {
            if (d.owner == owner) {
                rows.row("Bank", s.bankName(d.bankId), "AccountNo", d.accountNo, "IFSCode", d.ifsc,
                        "Branch", d.branch, "AccountName", d.accountName, "Id", String.valueOf(d.id));
            }
        }
        return rows.toString();
    }

    // ---- money transfer ----

    /** data with the sender's own status, message, id and remitterid first, then Recharges2, then the rows. */
    private String senderReply(Sender x, String message) {
        Xml.Rows rows = new Xml.Rows();
        for (Bene b : s.benes(x)) {
            rows.row("ifsc", b.ifsc, "id", String.valueOf(b.id), "name", b.name, "account", b.account,
                    "bank", b.bank, "mobile", b.mobile);
        }
        String limits = "<Recharges2>" + Xml.fields("name", x.name + " " + x.surname, "mobile", x.mobile,
                "id", String.valueOf(x.id), "consumedlimit", Store.money(x.consumed),
                "remaininglimit", Store.money(x.total - x.consumed), "totallimit", Store.money(x.total))
                + "</Recharges2>";
        return Xml.data("Success", message, limits + rows.inner(), "id", String.valueOf(x.id),
                "remitterid", String.valueOf(x.id));
    }

    private String sendOtp(Sender x, String message) {
        x.otp = s.code();
        s.sms(x.mobile, "OTP " + x.otp + " to verify sender " + x.mobile);
        return Xml.ok(message, "id", String.valueOf(x.id), "remitterid", String.valueOf(x.id));
    }

    private String getSender(Map<String, String> q) {
        Sender x = s.senderByMobile(p(q, "mobile"));
        refuseIf(x == null, "Sender not registered");
        return x.verified ? senderReply(x, "Sender found") : sendOtp(x, "Remitter not verified");
    }

    /** sendervalidate (remitterid, otp) and getsender2 (senderid, OTP): the OTP verifies the sender. */
    private String validateSender(Map<String, String> q, String idName, String otpName) {
        Sender x = s.sender(p(q, idName));
        refuseIf(x == null || !p(q, "mobile").isEmpty() && !x.mobile.equals(p(q, "mobile")), "Sender not found");
        refuseIf(x.otp == null || !x.otp.equals(p(q, otpName)), "Invalid OTP");
        x.verified = true;
        x.otp = null;
        return senderReply(x, "Sender verified");
    }

    private String addSender(Map<String, String> q) {
        String mobile = p(q, "mobile");
        refuseIf(!mobile.matches("[0-9]{10}"), "Please enter a valid 10-digit mobile no");
        refuseIf(p(q, "name").isEmpty(), "Please enter the name");
        refuseIf(s.senderByMobile(mobile) != null, "Sender " + mobile + " is already registered");
        Sender x = new Sender();
        x.id = s.nextId();
        x.mobile = mobile;
        x.name = p(q, "name");
        x.surname = p(q, "surname");
        x.pincode = p(q, "pincode");
        x.total = amount(s.setting("senderlimit"));
        s.senders.add(x);
        return sendOtp(x, "OTP sent to " + mobile);
    }

    /** The verified sender named by senderid and mobile; refused if none. */
    private Sender verifiedSender(Map<String, String> q) {
        Sender x = s.sender(p(q, "senderid"));
        refuseIf(x == null || !x.verified || !x.mobile.equals(p(q, "mobile")), "Sender not found or not verified");
        return x;
    }

    private String addBene(Map<String, String> q) {
        Sender x = verifiedSender(q);
        String ifsc = p(q, "beneifsc").toUpperCase(Locale.ROOT);
        String account = p(q, "accountno");
        refuseIf(p(q, "benename").isEmpty() || !account.matches("[0-9]{6,20}"),
                "Please enter the name and a valid account no");
        refuseIf(!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}"), "Invalid IFSC code " + ifsc);
        refuseIf(Store.find(s.benes(x), b -> b.account.equals(account) && b.ifsc.equals(ifsc)) != null,
                "Beneficiary already added");
        Bene b = new Bene();
        b.id = s.nextId();
        b.sender = x;
        b.name = p(q, "benename");
        b.ifsc = ifsc;
        b.account = account;
        b.bank = s.bankByIfsc(ifsc);
        b.mobile = p(q, "benemobile");
        s.benes.add(b);
        return senderReply(x, "Beneficiary added");
    }

    /** The beneficiary "beneid" of the verified sender; refused if none. */
    private Bene bene(Sender x, String id) {
        Bene b = Store.find(s.benes(x), y -> String.valueOf(y.id).equals(id));
        refuseIf(b == null, "Beneficiary not found");
        return b;
    }

    private String deleteBene(Map<String, String> q) {
        Sender x = verifiedSender(q);
        Bene b = bene(x, p(q, "beneid"));
        b.otp = s.code();
        s.sms(x.mobile, "OTP " + b.otp + " to delete beneficiary " + b.name);
        return Xml.ok("OTP sent to " + x.mobile, "id", String.valueOf(b.id));
    }

    private String deleteBeneOtp(Map<String, String> q) {
        Sender x = verifiedSender(q);
        Bene b = bene(x, p(q, "beneid"));
        refuseIf(b.otp == null || !b.otp.equals(p(q, "otp")), "Invalid OTP");
        s.benes.remove(b);
        return senderReply(x, "Beneficiary deleted");
    }

    private String transfer(User u, Map<String, String> q) {
        Sender x = s.senderByMobile(p(q, "mobile"));
        double amount = amount(p(q, "Amount"));
        double charge = amount(s.setting("dmrcharge"));
        refuseIf(x == null || !x.verified, "Sender not found or not verified");
        Bene b = bene(x, p(q, "beneid"));
        refuseIf(amount <= 0, "Please enter a valid amount");
        refuseIf(amount > x.total - x.consumed,
                "Amount exceeds the sender's remaining limit of Rs " + Store.money(x.total - x.consumed));
        refuseIf(u.dmr < amount + charge, "Insufficient DMR balance. You need Rs " + Store.money(amount + charge)
                + " and have Rs " + Store.money(u.dmr));
        Transfer t = new Transfer();
        t.id = s.nextId();
        t.user = u;
        t.sender = x;
        t.bene = b;
        t.mode = p(q, "mode").equals("NEFT") ? "NEFT" : "IMPS";
        t.status = "Success";
        t.ref = s.reference("TR");
        t.amount = amount;
        t.charge = charge;
        t.date = LocalDate.now();
        s.book(u, "DMR", "Money Transfer", -amount, "To " + b.name + " " + b.account + " (" + t.id + ")");
        s.book(u, "DMR", "Surcharge", -charge, "Charge on " + t.id);
        t.closing = u.dmr;
        x.consumed = Store.round(x.consumed + amount);
        s.transfers.add(t);
        return Xml.ok("Rs " + Store.money(amount) + " sent to " + b.name + " by " + t.mode + ". Ref " + t.ref,
                "balance2", Store.money(u.dmr), "balance", Store.money(u.main), "id", String.valueOf(t.id),
                "operatorref", t.ref, "remaininglimit", Store.money(x.total - x.consumed));
    }

    private String transfers(User u, Map<String, String> q) {
        LocalDate from = Store.day(p(q, "from"));
        LocalDate to = Store.day(p(q, "to"));
        Xml.Rows rows = new Xml.Rows();
        for (Transfer t : reversed(s.transfers)) {
            if (t.user == u && Store.within(t.date, from, to)) {
                rows.row("IFSC", t.bene.ifsc, "Bank", t.bene.bank, "Id", String.valueOf(t.id),
                        "AccountName", t.bene.name, "AccountNo", t.bene.account,
                        "TotalAmount", Store.money(t.amount + t.charge), "Amount", Store.money(t.amount),
                        "ClosingBal", Store.money(t.closing), "Status", t.status, "CommAmt", Store.money(t.charge),
                        "TransType", t.mode, "Date", t.date.format(Store.DAY), "OperatorRef", t.ref,
                        "Mobile", t.sender.mobile);
            }
        }
        return rows.toString();
    }

    private String transferList(User u, Map<String, String> q) {
        String search = filter(q, "searchtext");
        Xml.Rows rows = new Xml.Rows();
        for (Transfer t : reversed(s.transfers)) {
            String all = String.join("|", t.bene.name, t.bene.account, t.ref, t.sender.mobile);
            if (t.user == u && (search == null || contains(all, search))) {
                rows.row("ifsc", t.bene.ifsc, "id", String.valueOf(t.id), "name", t.bene.name, "ttype", t.mode,
                        "account", t.bene.account, "bank", t.bene.bank, "status", t.status,
                        "date", t.date.format(Store.DAY), "transid", t.ref, "amount", Store.money(t.amount),
                        "balance", Store.money(t.closing));
            }
        }
        return rows.toString();
    }

    // ---- helpers ----

    private static void refuseIf(boolean refused, String message) {
        if (refused) {
            throw new Refused(message);
        }
    }

    private static String p(Map<String, String> q, String name) {
        return q.getOrDefault(name, "").trim();
    }

    /** A filter value, or null when absent, empty or "null" (no filter). */
    private static String filter(Map<String, String> q, String name) {
        String v = p(q, name);
        return v.isEmpty() || v.equals("null") ? null : v;
    }

    private static double amount(String text) {
        try {
            double v = Double.parseDouble(text);
            return Double.isFinite(v) ? Store.round(v) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }
}
