/*
 * Renders a one-to-one chat thread as RecyclerView rows. A ChatInfo becomes a right-hand bubble
 * when its user_idx equals the logged-in user's id, and otherwise a left-hand bubble with an
 * avatar; either kind can also carry a date header. The isDate and isContinue flags on each
 * message drive that header and the spacing that groups consecutive messages. A translate button
 * on either side switches a message between its original text and a translation fetched through
 * LanguageTranslator. The result is stored on the ChatInfo itself, so a later bind shows the same
 * state. wrapText and its helpers estimate how many lines a left-hand message wraps to, which
 * decides only its bottom padding.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LanguageTranslator;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.ChatInfo;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatAdapter extends ParallaxRecyclerAdapter {
    private Context context;
    private ArrayList<ChatInfo> chats;
    /**
     * Width cap for both message views: the screen width minus 131 dp minus a seventh of the
     * screen. At 1080 px and 3x density that is 1080 - 393 - 154 = 533 px.
     */
    private int maxMessageWidth;
    /**
     * myUserId is read once from AppPrefs in the constructor; otherProfileUrl, when non-empty,
     * overrides each message's own avatar URL.
     */
    private String myUserId, otherProfileUrl;

    public ChatAdapter(Context context, ArrayList<ChatInfo> chats, String otherProfileUrl) {
        super(chats);
        this.context = context;
        this.chats = chats;
        this.myUserId = AppPrefs.getLoginIdx(context);
        this.otherProfileUrl = otherProfileUrl;
        maxMessageWidth = CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 131) - CommonUtils.getScreenWidth(context) / 7;
    }

    private void bindRow(int position, final ChatInfo chat, final ChatViewHolder holder) {
        // Holders are not reused across positions, so the listeners and view states set below
        // belong to this message alone.
        holder.setIsRecyclable(false);

        // Any message can carry the header; it shows the message's own time as "MMM dd, yyyy"
        // above the bubble.
        if (chat.isDate) {
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.dateText.setText(DateFormat.format("MMM dd, yyyy", chat.getTime()).toString());
        } else {
            holder.dateLayout.setVisibility(View.GONE);
        }

        // equals is called on getUser_idx(), so that value must be non-null; a match puts the
        // message on the right, with no avatar.
        if (chat.getUser_idx().equals(myUserId)) {
            holder.leftLayout.setVisibility(View.GONE);
            holder.rightLayout.setVisibility(View.VISIBLE);
            // The same isTranslate flag that the button toggles chooses the text, so a row that is
            // bound again keeps its translated state.
            holder.messageRightText.setText(chat.isTranslate() ? chat.getTranslatedText() : chat.getMsg());

            // "aa" puts the AM/PM marker before the 12-hour time.
            String chatTime = DateFormat.format("aa hh:mm", chat.getTime()).toString();
            holder.timeRightText.setText(chatTime);

            // The null check lets row_chat be used with or without a right-hand translate button.
            if (holder.translateRightButton != null) {
                if (chat.isTranslate()) {
                    holder.translateRightButton.setImageResource(R.drawable.icn_translator_default_on);
                } else {
                    holder.translateRightButton.setImageResource(R.drawable.icn_translator_default);
                }

                holder.translateRightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 재 클릭시 원본 언어로
                        if(chat.isTranslate()) {
                            // Reverting clears the stored translation, so the next tap translates
                            // the original message again instead of reusing the old result.
                            chat.setTranslate(false);
                            chat.setTranslatedText("");
                            holder.translateRightButton.setImageResource(R.drawable.icn_translator_default);
                            holder.messageRightText.setText(chat.getMsg());
                        } else {
                            // 텍스트 번역
                            final LoadingDialog2 loadingDialog = new LoadingDialog2(context);
                            // The dialog stays up until one of the two callbacks dismisses it.
                            loadingDialog.show();
                            LanguageTranslator.getInstance(context).detectAndTranslate(chat.getMsg(), new LanguageTranslator.TranslationCallback() {
                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    loadingDialog.dismiss();

                                    // isTranslate stays false on error, so tapping again retries;
                                    // the not-working icon stays until the next bind or tap.
                                    holder.translateRightButton.setImageResource(R.drawable.icn_translator_default_not_working);

                                    // Error codes 0, 3, 4 and 5 each get their own message, and
                                    // any other code gets translate_error4.
                                    if (errorCode == 0) {
                                        Toast.makeText(context, R.string.translate_error1, Toast.LENGTH_SHORT).show();
                                    } else if (errorCode == 3) {
                                        Toast.makeText(context, R.string.translate_error2, Toast.LENGTH_SHORT).show();
                                    } else if (errorCode == 4) {
                                        Toast.makeText(context, R.string.translate_error5, Toast.LENGTH_SHORT).show();
                                    } else if (errorCode == 5) {
                                        Toast.makeText(context, R.string.translate_error6, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, R.string.translate_error4, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onSuccess(String translatedText) {
                                    // The model is updated before the views so that binding this
                                    // row again also shows the translation.
                                    chat.setTranslate(true);
                                    chat.setTranslatedText(translatedText);
                                    holder.translateRightButton.setImageResource(R.drawable.icn_translator_default_on);
                                    holder.messageRightText.setText(translatedText);
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }
        } else {
            holder.leftLayout.setVisibility(View.VISIBLE);
            holder.rightLayout.setVisibility(View.GONE);
            // A local icon fills the avatar first; the Glide load further down replaces it.
            holder.avatar.setImageResource(R.drawable.ic_launcher);
            String chatTime = DateFormat.format("aa hh:mm", chat.getTime()).toString();
            holder.timeText.setText(chatTime);

            // A continued message hides its avatar and shows fakeView instead, and gets 5 dp of
            // bottom padding.
            if (chat.isContinue) {
                holder.avatar.setVisibility(View.GONE);
                holder.fakeView.setVisibility(View.VISIBLE);
                holder.leftLayout.setPadding(CommonUtils.dpToPx(context, 10), 0,
                        CommonUtils.dpToPx(context, 10), CommonUtils.dpToPx(context, 5));
            } else {
                holder.avatar.setVisibility(View.VISIBLE);
                holder.fakeView.setVisibility(View.GONE);

                // 채팅 메시지가 한 줄 이상일 경우
                Paint paint = new Paint();
                // The Paint copies the message view's text size and typeface so that measureText
                // matches how the text will be drawn.
                paint.setTextSize(holder.messageText.getTextSize());
                paint.setTypeface(holder.messageText.getTypeface());

                // The wrap width is maxMessageWidth less 32 dp, for example 533 - 96 = 437 px at
                // 3x density. A message of more than one line gets 16 raw pixels of bottom
                // padding, not 16 dp, and a single line gets none.
                List<String> splitList = wrapText(chat.isTranslate() ? chat.getTranslatedText() : chat.getMsg(), maxMessageWidth - CommonUtils.dpToPx(context, 32), paint);
                if(splitList.size() > 1) {
                    holder.leftLayout.setPadding(CommonUtils.dpToPx(context, 10), 0,
                            CommonUtils.dpToPx(context, 10), 16);
                } else {
                    holder.leftLayout.setPadding(CommonUtils.dpToPx(context, 10), 0,
                            CommonUtils.dpToPx(context, 10), 0);
                }
            }
            holder.messageText.setText(chat.isTranslate() ? chat.getTranslatedText() : chat.getMsg());

            // The avatar source is chosen in this order: the URL given to the adapter, then the
            // message's own profile URL, then a fixed default image.
            if (!TextUtils.isEmpty(otherProfileUrl)) {
                Glide.with(context).load(otherProfileUrl).into(holder.avatar);
            } else if (!TextUtils.isEmpty(chat.getProfileImgUrl())) {
                Glide.with(context).load(chat.getProfileImgUrl()).into(holder.avatar);
            } else {
                Glide.with(context).load("https://cdn.app.example/up/default.png").into(holder.avatar);
            }

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProfilePopupActivity.class);
                    intent.putExtra("user_id", chat.getUser_idx());
                    intent.putExtra("is_chatting", true);
                    context.startActivity(intent);
                }
            });

            if (holder.translateButton != null) {
                if (chat.isTranslate()) {
                    holder.translateButton.setImageResource(R.drawable.icn_translator_default_on);
                } else {
                    holder.translateButton.setImageResource(R.drawable.icn_translator_default);
                }

                holder.translateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 재 클릭시 원본 언어로
                        if(chat.isTranslate()) {
                            chat.setTranslate(false);
                            chat.setTranslatedText("");
                            holder.translateButton.setImageResource(R.drawable.icn_translator_default);
                            holder.messageText.setText(chat.getMsg());
                        } else {
                            // 텍스트 번역
                            AnalyticsHelper.getInstance(context).logEventWithValue("translate_click", "chat");
                            // Only the left-hand button logs a translate_click analytics event
                            // before this dialog appears.
                            final LoadingDialog2 loadingDialog = new LoadingDialog2(context);
                            loadingDialog.show();
                            LanguageTranslator.getInstance(context).detectAndTranslate(chat.getMsg(), new LanguageTranslator.TranslationCallback() {
                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    loadingDialog.dismiss();

                                    holder.translateButton.setImageResource(R.drawable.icn_translator_default_not_working);

                                    if (errorCode == 0) {
                                        Toast.makeText(context, R.string.translate_error1, Toast.LENGTH_SHORT).show();
                                    } else if (errorCode == 3) {
                                        Toast.makeText(context, R.string.translate_error2, Toast.LENGTH_SHORT).show();
                                    } else if (errorCode == 4) {
                                        Toast.makeText(context, R.string.translate_error5, Toast.LENGTH_SHORT).show();
                                    } else if (errorCode == 5) {
                                        Toast.makeText(context, R.string.translate_error6, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, R.string.translate_error4, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onSuccess(String translatedText) {
                                    chat.setTranslate(true);
                                    chat.setTranslatedText(translatedText);
                                    holder.translateButton.setImageResource(R.drawable.icn_translator_default_on);
                                    holder.messageText.setText(translatedText);
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    }
                });
            }
        }

        // Continued messages get no top gap, so they sit close to the message before them; other
        // messages start 10 dp lower.
        if (chat.isContinue) {
            holder.rootLayout.setPadding(0, 0, 0, 0);
        } else {
            holder.rootLayout.setPadding(0, CommonUtils.dpToPx(context, 10), 0, 0);
        }
    }

    /**
     * Adds word to the current line and measures the joined line, spaces included. If it reaches
     * maxWidth, the word is taken back out, the line without it goes into wrapedLines, and a new
     * line starts with the word. For example, with maxWidth 100, a line "hello" and the word
     * "world", "hello world" measures 110, so "hello" is flushed and line becomes ["world"].
     */
    private void addWordToLine(float maxWidth, Paint paint, ArrayList<String> wrapedLines, ArrayList<String> line, String word) {
        line.add(word);
        final String joinedLine = TextUtils.join(" ", line);
        if (paint.measureText(joinedLine) >= maxWidth) {
            line.remove(line.size() - 1);
            wrapedLines.add(TextUtils.join(" ", line));
            line.clear();
            line.add(word);
        }
    }

    /**
     * Cuts a word that is too wide into pieces, one character at a time. It returns the text whole
     * when the text is empty or no wider than maxWidth. Otherwise it grows a prefix from
     * splitIndex; when the prefix reaches maxWidth, it emits the prefix without its last character
     * and restarts from that character, and it emits the remainder at the end. With 10 px
     * characters and maxWidth 25, "abcdef" yields "ab", "cd" and "ef".
     */
    private List<String> splitWord(final String text, final float maxWidth, final Paint paint) {
        if (TextUtils.isEmpty(text) || paint.measureText(text) <= maxWidth) {
            return Arrays.asList(text);
        }
        ArrayList<String> linesList = new ArrayList<>();
        int splitIndex = 0;
        int i = 1;
        while (i <= text.length()) {
            if (paint.measureText(text.substring(splitIndex, i)) >= maxWidth) {
                linesList.add(text.substring(splitIndex, i - 1));
                splitIndex = i - 1;
            }
            if (i == text.length()) {
                linesList.add(text.substring(splitIndex, i));
            }
            i++;
        }
        return linesList;
    }

    /**
     * Calls size() without a null check, so chats must be non-null here, unlike in the no-argument
     * getItemCount below.
     */
    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        return chats.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter,
                               final int position) {
        final ChatInfo chat = chats.get(position);

        bindRow(position, chat, (ChatViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                    ParallaxRecyclerAdapter adapter, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat, parent, false);
        return new ChatViewHolder(view);
    }

    /**
     * Returns 0 for a null or empty list and the list size otherwise.
     */
    @Override
    public int getItemCount() {
        if (chats != null && chats.size() > 0) {
            return chats.size();
        } else {
            return 0;
        }
    }

    /**
     * Greedy word wrap over text, which must be non-null. It splits on single whitespace
     * characters, so two spaces in a row yield an empty word that is still joined with spaces.
     * Words narrower than maxWidth go straight to addWordToLine, while wider ones are first cut by
     * splitWord. Whatever is left in line is flushed at the end, and bindRow uses only the size of
     * the result.
     */
    public List<String> wrapText(final String text, final float maxWidth, final Paint paint) {
        final String[] words = text.split("\\s");
        final ArrayList<String> wrapedLines = new ArrayList<>();
        final ArrayList<String> line = new ArrayList<>();
        for (final String word : words) {
            final float wordWidth = paint.measureText(word);
            if (wordWidth < maxWidth) {
                addWordToLine(maxWidth, paint, wrapedLines, line, word);
            } else {
                final List<String> splittedWords = splitWord(word, maxWidth, paint);
                for (final String splittedWord : splittedWords) {
                    addWordToLine(maxWidth, paint, wrapedLines, line, splittedWord);
                }
            }
        }
        if (!line.isEmpty()) {
            wrapedLines.add(TextUtils.join(" ", line));
        }
        return wrapedLines;
    }

    public void setListener(ChatListener listener) {

    }

    public interface ChatListener {
    }

    /**
     * Both message views are capped at maxMessageWidth when the holder is built; the translate
     * buttons may be missing from the layout, which bindRow checks for.
     */
    class ChatViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private LinearLayout rootLayout, leftLayout, rightLayout, dateLayout;
        private AppCompatImageButton translateButton, translateRightButton;
        private TextView messageText, timeText, timeRightText, messageRightText, dateText;
        private View fakeView;

        public ChatViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.iv_img);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.layout_root);
            leftLayout = (LinearLayout) itemView.findViewById(R.id.layout_left);
            rightLayout = (LinearLayout) itemView.findViewById(R.id.layout_right);
            dateLayout = (LinearLayout) itemView.findViewById(R.id.layout_date);
            messageText = (TextView) itemView.findViewById(R.id.tv_msg);
            messageText.setMaxWidth(maxMessageWidth);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            timeRightText = (TextView) itemView.findViewById(R.id.tv_time_right);
            messageRightText = (TextView) itemView.findViewById(R.id.tv_msg_right);
            messageRightText.setMaxWidth(maxMessageWidth);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            fakeView = itemView.findViewById(R.id.view_fake);
            translateButton = (AppCompatImageButton) itemView.findViewById(R.id.btn_translate);
            translateRightButton = (AppCompatImageButton) itemView.findViewById(R.id.btn_translate_right);
        }
    }
}
