/*
 * Turns an array of scores into list rows, inflating a new row on each getView call from the
 * layout and view ids given to the constructor. Each row shows position, alias, score, optionally
 * the date, and a country flag looked up by resource name, with a world icon as fallback. Rows
 * belonging to the configured user are coloured and selected, and the first such position rendered
 * is kept in firstPosOfUser.
 */
package es.av.quizPlatform.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.av.quizPlatform.util.Configuration;
import es.av.quizPlatform.util.UtilView;
import es.fenvomex.games.remote.Score;

public class RecordAdapter extends ArrayAdapter<Score> {

	/**
	 * Every id defaults to -1; for the date view, -1 means no date is shown.
	 */
	private int idLayoutRowRecord = -1;
	private int idTextViewIdPosition = -1;
	private int idTextViewNickname = -1;
	private int idTextViewScore = -1;
	private int idImageViewIconCountry = -1;
	private int idImageViewIconWorld = -1;
	private int idTextViewScoreDate = -1;
	private final Context context;
	private final Score[] values;
	/**
	 * Score to emphasise; a user's row whose score equals it is coloured magenta instead of red.
	 */
	private final int currentScore;
	/**
	 * Position of the first of the user's rows that getView rendered, -1 until then. It follows
	 * rendering order, which depends on scrolling, so it need not be the lowest such position.
	 */
	public int firstPosOfUser = -1;
	/**
	 * 
	 * @param context
	 *            {@link Context}
	 * @param values
	 *            {@link Score}[]
	 * @param currentScore
	 *            puntuación a resaltar, -1 si no hay ninguna
	 */
	public RecordAdapter(Context context, Score[] values, int currentScore, int idLayoutRowRecord, int idTextViewIdPosition, int idTextViewNickname, int idTextViewScore, int idImageViewIconCountry,
			int idImageViewIconWorld, int idTextViewScoreDate) {
		super(context, idLayoutRowRecord, values);
		this.context = context;
		this.values = values;
		this.currentScore = currentScore;

		this.idLayoutRowRecord = idLayoutRowRecord;
		this.idTextViewIdPosition = idTextViewIdPosition;
		this.idTextViewNickname = idTextViewNickname;
		this.idTextViewScore = idTextViewScore;
		this.idImageViewIconCountry = idImageViewIconCountry;
		this.idImageViewIconWorld = idImageViewIconWorld;
		this.idTextViewScoreDate = idTextViewScoreDate;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(idLayoutRowRecord, parent, false);
		UtilView.insertDrawableInImage(R.id.iconCountry, UtilView.ICON_SMALL, null);

		Score score = values[position];

		// Rows are matched to the configured user by id, ignoring case, so getUserId must not be
		// null.
		if (score.getUserId().equalsIgnoreCase(Configuration.getInstance().getUid())) {
			if (firstPosOfUser == -1) {
				firstPosOfUser = position;
			}
			if (currentScore == score.getScore()) {
				rowView.setBackgroundColor(Color.MAGENTA);
			} else {
				rowView.setBackgroundColor(Color.RED);
			}
			rowView.bringToFront();
			rowView.requestFocus();
			rowView.setSelected(true);

		}

		TextView positionText = (TextView) rowView.findViewById(idTextViewIdPosition);
		positionText.setText(score.getPosition().toString());
		TextView nickname = (TextView) rowView.findViewById(idTextViewNickname);
		nickname.setText(score.getAlias());
		TextView scoreText = (TextView) rowView.findViewById(idTextViewScore);
		scoreText.setText(score.getScore().toString());

		if (idTextViewScoreDate != -1) {
			TextView scoreDate = (TextView) rowView.findViewById(idTextViewScoreDate);
			// Only the first ten characters of the date's text are kept; a shorter text would make
			// substring throw.
			scoreDate.setText(score.getDate().toString().substring(0, 10));
		}

		ImageView imageView = (ImageView) rowView.findViewById(idImageViewIconCountry);

		String isoCountry = score.getCountryUid();

		if (isoCountry != null) {

			// The country uid is used directly as a drawable name, and getIdentifier gives 0 when
			// no such drawable exists. A second lookup with the lowercased name follows, so a uid
			// ES with only an es drawable is found on the second try.
			int idIsoCountry = rowView.getResources().getIdentifier(isoCountry, "drawable", context.getPackageName());
			if (idIsoCountry == 0) {
				// Si no existe la bandera, probamos a probar en minuscula
				isoCountry = isoCountry.toLowerCase();
				idIsoCountry = rowView.getResources().getIdentifier(isoCountry, "drawable", context.getPackageName());
			}
			if (idIsoCountry != 0) {
				Bitmap img = BitmapFactory.decodeResource(rowView.getResources(), idIsoCountry);

				float newWidth = 20;
				float newHeight = 20;

				// The flag is scaled to 20 by 20 pixels whatever its source size or the screen
				// density.
				Bitmap thumb = Bitmap.createScaledBitmap(img, (int) newWidth, (int) newHeight, true);
				Drawable d = new BitmapDrawable(thumb);

				imageView.setImageDrawable(d);
			} else {
				imageView.setImageResource(idImageViewIconWorld);
			}
		} else {
			imageView.setImageResource(idImageViewIconWorld);
		}
		return rowView;
	}

}
