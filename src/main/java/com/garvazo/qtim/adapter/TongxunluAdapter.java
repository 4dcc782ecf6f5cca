/*
 * Adapts device contacts for a list with an A–Z side index. The constructor sorts the given list
 * in place, by section and then by spelled name, and every row, section lookup and SideBar jump
 * reads positions in that one sorted list. Section numbers are indexes into SideBar.LETTERS and
 * are worked out again from the name on every call, not stored. getView shows the letter header
 * only on a section's first row, which works because the sort keeps each section's rows together.
 */
package com.garvazo.qtim.adapter;

import android.content.Context;
import android.icu.text.Transliterator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garvazo.qtim.R;
import com.garvazo.qtim.bean.ContactInfo;
import com.garvazo.qtim.view.SideBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Phone contact rows in sections by the first letter of the name, of its pinyin for a Chinese one
 * (SideBar.LETTERS, "#" for any other). The list given is sorted in place into that order, so its positions stay the rows'.
 */
public class TongxunluAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * One shared ICU transliterator: Chinese characters go to Latin by name readings, then accents
	 * are stripped to ASCII, so the first letter can be matched against A–Z.
	 */
	private static final Transliterator PINYIN = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII");

	private LayoutInflater inflater;
	private List<ContactInfo> contactInfos;

	public TongxunluAdapter(Context context, List<ContactInfo> contactInfos) {
		this.inflater = LayoutInflater.from(context);
		this.contactInfos = contactInfos;
		Collections.sort(contactInfos, new Comparator<ContactInfo>() {
			@Override
			public int compare(ContactInfo lhs, ContactInfo rhs) {
				// Sorts by section index first, so names in the last section, '#', come after Z;
				// the spelled name only breaks ties within a section. For example, alice spells
				// ALICE (section 0) and Bob spells BOB (section 1), so alice sorts first.
				int section = getSection(lhs) - getSection(rhs);
				return section != 0 ? section : spell(lhs).compareTo(spell(rhs));
			}
		});
	}

	/** The name in Latin letters, Chinese characters as their pinyin, a surname read as one. */
	private static String spell(ContactInfo contact) {
		return PINYIN.transliterate(contact.getName() == null ? "" : contact.getName().trim()).toUpperCase();
	}

	/**
	 * Maps a contact to the index of its first spelled letter in SideBar.LETTERS. A null or blank
	 * name, or one that starts with a digit, gets the last index. For example, " bob" trims and
	 * spells to BOB and gets 1, while "3M" gets 26.
	 */
	private static int getSection(ContactInfo contact) {
		String name = spell(contact);
		String letter = name.length() == 0 ? "#" : name.substring(0, 1);
		// The loop stops before '#', so '#' is reached only by falling through, which gives the
		// same result as a name with no matching letter.
		for (int i = 0; i < SideBar.LETTERS.length - 1; i++) {
			if (SideBar.LETTERS[i].equals(letter)) {
				return i;
			}
		}
		return SideBar.LETTERS.length - 1;
	}

	@Override
	public int getCount() {
		return contactInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return contactInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tongxunlu_item, parent, false);
		}
		TextView catalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
		TextView nick = (TextView) convertView.findViewById(R.id.contactitem_nick);
		// getPositionForSection scans from the top on every call, so drawing each row costs one
		// pass over the list.
		int section = getSectionForPosition(position);
		// The letter heads the first row of its section.
		if (getPositionForSection(section) == position) {
			catalog.setText(SideBar.LETTERS[section]);
			catalog.setVisibility(View.VISIBLE);
		} else {
			catalog.setVisibility(View.GONE);
		}
		nick.setText(contactInfos.get(position).getName());
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return SideBar.LETTERS;
	}

	/**
	 * The first row of the section, or -1 when no contact has that letter.
	 */
	@Override
	public int getPositionForSection(int section) {
		// Because the list is sorted, the first match is the first row of the section; getView
		// relies on this when it compares the result with its own position.
		for (int i = 0; i < contactInfos.size(); i++) {
			if (getSection(contactInfos.get(i)) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// A position outside the list throws from List.get.
		return getSection(contactInfos.get(position));
	}
}
