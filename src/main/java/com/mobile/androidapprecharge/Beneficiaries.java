/*
 * Shows a grid of saved beneficiaries (name, bank, account, IFSC code, id) parsed from the XML
 * string stored under "data" in MyPrefs. Unlike the activities, it sends no network request.
 * onCreateView inflates the layout and binds a GridViewAdapter8 to an empty mGridData. parseResult
 * then appends a GridItem8 for each Recharge element to that same list before the view is
 * returned.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Beneficiaries extends Fragment {


	View rootView;
	String data="";
	Intent intent;
	private static final String TAG = Rechargehistory.class
			.getSimpleName();
	private GridViewAdapter8 mGridAdapter;
	private ArrayList<GridItem8> mGridData;
	private GridView mGridView;
	private ProgressBar mProgressBar;
	SharedPreferences SharedPrefs;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater,
							 final ViewGroup container, Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		rootView = inflater.inflate(R.layout.activity_beneficiaries,
				container, false);

		SharedPrefs = getActivity().getSharedPreferences("MyPrefs",
				Context.MODE_PRIVATE);


		mGridView = (GridView) rootView.findViewById(R.id.gridView);

		// Initialize with empty data
		mGridData = new ArrayList<>();
		// The adapter is given mGridData, the same list parseResult appends to a few lines later.
		mGridAdapter = new GridViewAdapter8(getActivity(),
				R.layout.grid_item_layout7, mGridData,getActivity());
		mGridView.setAdapter(mGridAdapter);

		// If nothing is stored under "data", getString returns null and result.getBytes in
		// parseResult throws NullPointerException. Its catch only prints the trace, so the grid
		// stays empty.
		String data = SharedPrefs.getString("data", null);
		parseResult(data);
		return rootView;

	}



	/**
	 * Concatenates the stream's lines without separators and closes the stream afterwards.
	 */
	String streamToString(InputStream inputStream) throws IOException {
		String bufferedStrChunk = null;
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
				inputStream));
		String xml = "";
		while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
			xml += bufferedStrChunk;
		}
		if (inputStream != null) {
			inputStream.close();
		}

		return xml;
	}

	private void parseResult(String result) {

		try {

			System.out.println(result);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(
					new ByteArrayInputStream(result.getBytes())));
			doc.getDocumentElement().normalize();

			// Each Recharge element must hold ifsc, id, name, account and bank tags, spelled in
			// lower case. For example, a record with name but no bank throws in getValue, which
			// stops the loop with the earlier items kept. Unlike the activities, a parse failure
			// here shows no toast.
			NodeList nodeList1 = doc.getElementsByTagName("Recharge");
			if (nodeList1.getLength() > 0) {
				for (int i = 0; i < nodeList1.getLength(); i++) {
					Node node = nodeList1.item(i);

					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element fstElmnt = (Element) node;
						GridItem8 item = new GridItem8();
						String ifsc = getValue("ifsc", fstElmnt);
						String id = getValue("id", fstElmnt);
						String name = getValue("name", fstElmnt);
						String account = getValue("account", fstElmnt);
						String bank = getValue("bank", fstElmnt);
						item.setIfsc(ifsc);
						item.setId(id);
						item.setName(name);
						item.setAccount(account);
						item.setBank(bank);
						mGridData.add(item);

					}

				}
			} else {
				Toast.makeText(getActivity(), "No record(s) found",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the first child value of the first descendant named tag, or "" for an empty tag; a
	 * missing tag throws NullPointerException into parseResult's catch.
	 */
	private static String getValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag).item(0)
				.getChildNodes();
		Node node = nodes.item(0);
		if (node != null) {
			return node.getNodeValue();
		} else {
			return "";
		}

	}

}
