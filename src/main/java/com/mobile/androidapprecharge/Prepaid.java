/*
 * Recharge form for one operator, chosen by the title, image and opcode extras of the starting
 * intent. For rechargeType "Mobile" it first fetches that operator's plans on a worker thread;
 * that reply goes to responsePlans and message 2, and handler fills a RecyclerView whose rows copy
 * an amount into etAmount. Recharge checks the number and amount, shows a confirmation dialog, and
 * on submit sends MobRecharge.aspx from a worker thread. That reply goes to responseMobile and
 * message 1, after which handler shows the server message and clears the form on "Success".
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Prepaid extends AppCompatActivity {

    SharedPreferences SharedPrefs;

    EditText etMobile, etAmount;
    Button bttnRecharge;
    ImageView imgLogo;
    TextView tvOperator;
    RecyclerView recyclerView;
    /**
     * Grows with each plans reply and is never cleared here. The adapter and the row click
     * listener both index into it, so a click position matches the row shown.
     */
    ArrayList<GridItem4> mPlans = new ArrayList<>();

    /**
     * Shared by the plans request and every recharge submit. getInstance is called again for each,
     * and handler hides it for both message types.
     */
    CustomProgress customProgress;

    /**
     * Separate buffers, so a plans reply and a recharge reply do not overwrite each other. Each
     * one is written just before its own message is sent.
     */
    String responseMobile = "", responsePlans = "";
    /**
     * Read in onCreate, which runs after construction, so a subclass constructor can change it.
     * Postpaid sets "Postpaid": the title becomes "Postpaid", the plans request is skipped, and
     * the URL carries rechargeType=Postpaid.
     */
    String rechargeType = "Mobile";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepaid);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Only the default "Mobile" is shown as "Prepaid"; any other type is used as the title as
        // it is.
        setTitle(rechargeType.equals("Mobile") ? "Prepaid" : rechargeType);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // title is HTML, rendered with Html.fromHtml; image is loaded into imgLogo by Picasso;
        // opcode goes into both request URLs.
        final String title = getIntent().getStringExtra("title");
        final String image = getIntent().getStringExtra("image");
        final String opcode = getIntent().getStringExtra("opcode");

        tvOperator = findViewById(R.id.tvOperator);
        etMobile = findViewById(R.id.etMobile);
        etAmount = findViewById(R.id.etAmount);
        bttnRecharge = findViewById(R.id.bttnRecharge);
        imgLogo = findViewById(R.id.imgLogo);
        tvOperator.setText(Html.fromHtml(title));
        Picasso.with(this).load(image).into(imgLogo);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // plans are for prepaid mobiles only
        if (rechargeType.equals("Mobile")) {
            // Shown on the main thread and hidden by handler's message 2 branch once the plans
            // reply arrives.
            customProgress = CustomProgress.getInstance();
            customProgress.showProgress(Prepaid.this, getString(R.string.title_pleasewait), false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Exceptions while encoding or starting the request are only printed, and
                        // no message 2 follows.
                        getplans(clsVariables.Url
                                + "getplans.aspx?UserName="
                                + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                + "&Password="
                                + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                + "&operatorcode=" + opcode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first empty field; only exactly empty text is rejected.
                if (etMobile.getText().toString().equals("")) {
                    showCustomDialog("Please enter mobile no");
                    etMobile.requestFocus();
                } else if (etAmount.getText().toString().equals("")) {
                    showCustomDialog("Please enter amount");
                    etAmount.requestFocus();
                } else {

                    // The confirmation repeats operator, amount and number so they can be checked
                    // before anything is sent. setCancelable(false) means only its two buttons
                    // close it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Prepaid.this);
                    // Inflated with a null parent because the dialog provides its own window. The
                    // local imgLogo and tvOperator shadow the activity fields and belong to the
                    // dialog view.
                    final View dialogView = getLayoutInflater().inflate(R.layout.confirm_recharge, null);

                    ImageView imgLogo = dialogView.findViewById(R.id.imgLogo);
                    TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                    TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                    TextView tvMobile = dialogView.findViewById(R.id.tvMobile);

                    tvOperator.setText(Html.fromHtml(title));
                    tvAmount.setText("\u20B9 " + etAmount.getText().toString());
                    tvMobile.setText(etMobile.getText().toString());

                    Picasso.with(Prepaid.this).load(image).into(imgLogo);

                    builder.setCancelable(false);
                    builder.setView(dialogView);

                    TextView buttonCancel = dialogView.findViewById(R.id.bttnCancel);
                    TextView buttonSubmit = dialogView.findViewById(R.id.bttnSubmit);
                    final AlertDialog dialog = builder.create();
                    buttonSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Closes the confirmation first, then starts the progress and the
                            // worker.
                            dialog.cancel();
                            customProgress = CustomProgress.getInstance();
                            customProgress.showProgress(Prepaid.this, getString(R.string.title_pleasewait), false);

                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // circlecode is fixed at 12 and dob at na. The number and
                                        // amount are read from the fields on the worker thread and
                                        // appended without encoding.
                                        mobile_recharge2(clsVariables.Url
                                                + "MobRecharge.aspx?UserName="
                                                + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                                + "&Password="
                                                + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                                + "&circlecode=" + 12 + "&operatorcode="
                                                + opcode + "&number="
                                                + etMobile.getText().toString() + "&amount="
                                                + etAmount.getText().toString()
                                                + "&rechargeType=" + rechargeType + "&dob=na");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    });
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    // 1: recharge response, 2: plans
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Turns each Recharge element into a GridItem4 with Amount and Offer. The adapter is
            // set after the try, so even when parsing fails the list shows whatever plans were
            // collected.
            if (msg.what == 2) {
                customProgress.hideProgress();
                try {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = builder.parse(new InputSource(new ByteArrayInputStream(responsePlans.getBytes())));
                    doc.getDocumentElement().normalize();
                    NodeList nList = doc.getElementsByTagName("Recharge");
                    for (int i = 0; i < nList.getLength(); i++) {
                        Element e = (Element) nList.item(i);
                        GridItem4 item = new GridItem4();
                        item.setAmount(getValue("Amount", e));
                        item.setOffer(getValue("Offer", e));
                        mPlans.add(item);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // A plans reply that is not XML is shown raw in a dialog.
                    showCustomDialog(responsePlans);
                }
                // A new DataAdapter2 is created for each plans reply. The click listener reads
                // mPlans at click time and copies that plan's amount into etAmount.
                recyclerView.setAdapter(new DataAdapter2(Prepaid.this, mPlans, new RecyclerViewClickListener() {
                    @Override
                    public void onClick(View v, int position) {
                        etAmount.setText(mPlans.get(position).getAmount());
                    }
                }));
            } else if (msg.what == 1) {
                // Shows the server message for every outcome and clears the fields only on an
                // exact "Success", so a failed recharge keeps its entries for another try.
                customProgress.hideProgress();
                try {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = builder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                    doc.getDocumentElement().normalize();
                    NodeList nList = doc.getElementsByTagName("data");

                    if (nList.getLength() > 0) {
                        Element eElement = (Element) nList.item(0);

                        String status = getValue("status", eElement);
                        String msg1 = getValue("message", eElement);

                        showCustomDialog(msg1);
                        if (status.equals("Success")) {
                            etMobile.getText().clear();
                            etAmount.getText().clear();
                        }
                    }
                } catch (Exception e1) {
                    showCustomDialog(e1.getMessage());
                }
            }
        }
    };

    /**
     * Sends the recharge reply to responseMobile and message 1. onError is empty, so a failure
     * posts nothing.
     */
    private void mobile_recharge2(String url) {
        WebService webService = new WebService(this, url, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String responseData) {
                responseMobile = responseData;
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError() {
            }
        });
        webService.execute();
    }

    /**
     * Same wiring for plans: the reply goes to responsePlans and message 2.
     */
    private void getplans(String url) {
        WebService webService = new WebService(this, url, new OnTaskDoneListener() {
            @Override
            public void onTaskDone(String responseData) {
                responsePlans = responseData;
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onError() {
            }
        });
        webService.execute();
    }

    /**
     * Text of the first child of the first element named tag, or "" when it is empty. If the tag
     * is absent the call throws, and handler's catch handles it.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        if (nodes.item(0) != null)
            return nodes.item(0).getNodeValue();
        else
            return "";
    }

    /**
     * Builds a fresh my_dialog alert on each call; its OK button only dismisses it.
     */
    private void showCustomDialog(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvmsgDialog = dialogView.findViewById(R.id.tvDialogText);
        tvmsgDialog.setText(msg);
        Button btnOkDialog = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        btnOkDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
