/*
 * Routes one call of a single-argument function to a settings or theme action picked by kind, and
 * acts on the receiver given to the constructor. Most branches cast that receiver to
 * SettingsState, write one value to its store, then replace the SettingsData held in its flow
 * through a retry loop built on SettingsData.copy and flow.h. Other branches work on a
 * ThemeStore's state and shared preferences, launch removal coroutines over a ThemeController's
 * item map, hand a string to a StringSink, or launch an update on the view model scope. In each
 * branch that writes both the store and the flow, the store is written first.
 */
package unnamed;

import android.content.SharedPreferences;

import androidx.collection.MutableScatterMap;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Runs one settings or theme action chosen by kind. Each branch casts the receiver to a
 * different type, so kind has to match that object's runtime type or the cast throws
 * ClassCastException. Every branch returns Unit.
 */
public final class SettingsUpdateAction extends FunctionReferenceImpl implements Function1 {
   /**
    * Selects the branch in invoke: 0 to 28 have their own cases, and any other value, including
    * negative bytes, falls through to the default branch.
    */
   public final byte kind;

   /**
    * Passes arity, receiver, owner, name, signature and flags unchanged to FunctionReferenceImpl,
    * whose receiver field is what every branch of invoke later casts. Kind is final, so one
    * instance always runs the same branch.
    */
   public SettingsUpdateAction(int arity, Object receiver, Class owner, String name, String signature, int flags, byte kind) {

      super(arity, receiver, owner, name, signature, flags);
      this.kind = kind;
   }

   /**
    * Handles kind 18. intValue truncates the Number argument, so a Double of 2.7 requests mode 2.
    * uiMode is computed once, before the loop, from the flow value read at that moment; retries of
    * the loop reuse it and do not check the style or the dark mode flag again.
    */
   private Object applyUiScale(Object arg) {
      int requested = ((Number) arg).intValue();
      SettingsState settingsState = (SettingsState) this.receiver;
      md5 flow = settingsState.flow;
      SettingsStore store = settingsState.store;
      // The miuix style uses shifted mode values while the dark mode flag is set.
      int uiMode = Intrinsics.areEqual(store.getUiStyle(), "miuix") && ((SettingsData) flow.getValue()).darkModeFlag ? requested + 3 : requested;
      // For example, with style "miuix" and darkModeFlag set, a request of 1 becomes 4, and 4 is
      // what both the store and the flow receive; with any other style, or with the flag clear, 1
      // stays 1.
      store.setUiMode(uiMode);
      // The loop reads the flow's value, builds a new SettingsData from it and passes both to
      // flow.h, repeating with a fresh read until h returns true. There is no retry limit. Because
      // each round rebuilds its copy from its own read, the copy handed to h always comes from the
      // value read in that same round. The same loop shape recurs in every settings branch below.
      while (true) {
         Object current = flow.getValue();
         SettingsData data = (SettingsData) current;
         // Every SettingsData.copy call in this class passes one hundred arguments after data,
         // then four int masks. Here -513 has every bit set except bit 9 (value 512), and position
         // 9, counting from zero after data, is uiMode. The next two masks are -1, and 63 sets
         // bits 0 to 5, which covers positions 96 to 99. Each later copy call follows the same
         // pattern: the cleared bit sits at the position of the argument that carries the new
         // value.
         if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, uiMode, false, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -513, -1, -1, 63))) {
            break;
         }
      }
      return Unit.INSTANCE;
   }

   /**
    * Handles kind 19. The flag is stored under "show_ai_home_card" through PreferenceWriter before
    * the flow loop runs, and a null argument fails at unboxing before anything is written.
    */
   private Object setAiHomeCardVisible(Object arg) {
      boolean visible = (Boolean) arg;
      SettingsState settingsState = (SettingsState) this.receiver;
      PreferenceWriter.putBoolean(settingsState.store, "show_ai_home_card", visible);
      md5 flow = settingsState.flow;
      while (true) {
         Object current = flow.getValue();
         SettingsData data = (SettingsData) current;
         // -134217729 clears only bit 27 of the first mask, and position 27 is where visible is
         // passed.
         if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, 0, false, false, false, visible, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -134217729, -1, -1, 63))) {
            break;
         }
      }
      return Unit.INSTANCE;
   }

   /**
    * Handles kind 20, with preference key "background_appearance_expanded"; it keeps the same
    * order of store write, then flow loop.
    */
   private Object setBackgroundAppearanceExpanded(Object arg) {
      boolean expanded = (Boolean) arg;
      SettingsState settingsState = (SettingsState) this.receiver;
      PreferenceWriter.putBoolean(settingsState.store, "background_appearance_expanded", expanded);
      md5 flow = settingsState.flow;
      while (true) {
         Object current = flow.getValue();
         SettingsData data = (SettingsData) current;
         // Only the second mask differs from -1 here: -536870913 clears its bit 29, which is
         // position 32 + 29 = 61, where expanded is passed.
         if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, expanded, false, false, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -1, -536870913, -1, 63))) {
            break;
         }
      }
      return Unit.INSTANCE;
   }

   /**
    * Handles kind 21, with key "background_section_expanded".
    */
   private Object setBackgroundSectionExpanded(Object arg) {
      boolean expanded = (Boolean) arg;
      SettingsState settingsState = (SettingsState) this.receiver;
      PreferenceWriter.putBoolean(settingsState.store, "background_section_expanded", expanded);
      md5 flow = settingsState.flow;
      while (true) {
         Object current = flow.getValue();
         SettingsData data = (SettingsData) current;
         // -1073741825 clears bit 30 of the second mask, position 62, the slot holding expanded.
         if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, expanded, false, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -1, -1073741825, -1, 63))) {
            break;
         }
      }
      return Unit.INSTANCE;
   }

   /**
    * Handles kind 22, with key "theme_package_section_expanded".
    */
   private Object setThemePackageSectionExpanded(Object arg) {
      boolean expanded = (Boolean) arg;
      SettingsState settingsState = (SettingsState) this.receiver;
      PreferenceWriter.putBoolean(settingsState.store, "theme_package_section_expanded", expanded);
      md5 flow = settingsState.flow;
      while (true) {
         Object current = flow.getValue();
         SettingsData data = (SettingsData) current;
         // Integer.MAX_VALUE has every bit set except bit 31, so the cleared position is 63, the
         // last one covered by the second mask.
         if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, expanded, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -1, Integer.MAX_VALUE, -1, 63))) {
            break;
         }
      }
      return Unit.INSTANCE;
   }

   /**
    * Handles kind 23, with key "appearance_section_expanded".
    */
   private Object setAppearanceSectionExpanded(Object arg) {
      boolean expanded = (Boolean) arg;
      SettingsState settingsState = (SettingsState) this.receiver;
      PreferenceWriter.putBoolean(settingsState.store, "appearance_section_expanded", expanded);
      md5 flow = settingsState.flow;
      while (true) {
         Object current = flow.getValue();
         SettingsData data = (SettingsData) current;
         // From here on the third mask carries the cleared bit: -2 clears bit 0, which is position
         // 64.
         if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, expanded, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -1, -1, -2, 63))) {
            break;
         }
      }
      return Unit.INSTANCE;
   }

   /**
    * Handles kind 24, with key "home_card_section_expanded".
    */
   private Object setHomeCardSectionExpanded(Object arg) {
      boolean expanded = (Boolean) arg;
      SettingsState settingsState = (SettingsState) this.receiver;
      PreferenceWriter.putBoolean(settingsState.store, "home_card_section_expanded", expanded);
      md5 flow = settingsState.flow;
      while (true) {
         Object current = flow.getValue();
         SettingsData data = (SettingsData) current;
         // -3 clears bit 1 of the third mask, position 65.
         if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, expanded, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -1, -1, -3, 63))) {
            break;
         }
      }
      return Unit.INSTANCE;
   }

   /**
    * Handles kind 25, with key "colors_section_expanded".
    */
   private Object setColorsSectionExpanded(Object arg) {
      boolean expanded = (Boolean) arg;
      SettingsState settingsState = (SettingsState) this.receiver;
      PreferenceWriter.putBoolean(settingsState.store, "colors_section_expanded", expanded);
      md5 flow = settingsState.flow;
      while (true) {
         Object current = flow.getValue();
         SettingsData data = (SettingsData) current;
         // -5 clears bit 2 of the third mask, position 66.
         if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, expanded, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -1, -1, -5, 63))) {
            break;
         }
      }
      return Unit.INSTANCE;
   }

   /**
    * Handles kind 26, with key "bottom_bar_section_expanded".
    */
   private Object setBottomBarSectionExpanded(Object arg) {
      boolean expanded = (Boolean) arg;
      SettingsState settingsState = (SettingsState) this.receiver;
      PreferenceWriter.putBoolean(settingsState.store, "bottom_bar_section_expanded", expanded);
      md5 flow = settingsState.flow;
      while (true) {
         Object current = flow.getValue();
         SettingsData data = (SettingsData) current;
         // -9 clears bit 3 of the third mask, position 67.
         if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, expanded, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -1, -1, -9, 63))) {
            break;
         }
      }
      return Unit.INSTANCE;
   }

   /**
    * Handles kind 27, with key "interaction_section_expanded".
    */
   private Object setInteractionSectionExpanded(Object arg) {
      boolean expanded = (Boolean) arg;
      SettingsState settingsState = (SettingsState) this.receiver;
      PreferenceWriter.putBoolean(settingsState.store, "interaction_section_expanded", expanded);
      md5 flow = settingsState.flow;
      while (true) {
         Object current = flow.getValue();
         SettingsData data = (SettingsData) current;
         // -17 clears bit 4 of the third mask, position 68.
         if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, false, expanded, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -1, -1, -17, 63))) {
            break;
         }
      }
      return Unit.INSTANCE;
   }

   /**
    * Dispatches on kind, which is read once into currentKind. The type expected of the argument
    * changes by branch (String, Boolean, Number or ScaleRequest). A wrong type throws
    * ClassCastException, and null throws NullPointerException at unboxing or at the getClass
    * checks. Every path returns the same Unit instance held in result.
    */
   @Override
   public final Object invoke(Object arg) {
      Unit result = Unit.INSTANCE;
      Object receiver = this.receiver;
      byte currentKind = kind;
      switch (currentKind) {
         // Kind 0 hands the string to the receiver as a StringSink.
         case 0: {
            String key = (String) arg;
            // getClass is called only for its side effect: a null key throws NullPointerException
            // here, before accept is reached.
            key.getClass();
            ((StringSink) receiver).accept(key);
            return result;
         }
         // Kinds 1 to 3 only unbox the Boolean and pass it to one SettingsState setter; this
         // method does no store or flow work for them.
         case 1: {
            boolean bool = ((Boolean) arg).booleanValue();
            ((SettingsState) receiver).setMiuixEnabled(bool);
            return result;
         }
         case 2: {
            boolean enabled = ((Boolean) arg).booleanValue();
            ((SettingsState) receiver).setTrackingEnabled(enabled);
            return result;
         }
         case 3: {
            boolean syncEnabled = ((Boolean) arg).booleanValue();
            ((SettingsState) receiver).setSyncEnabled(syncEnabled);
            return result;
         }
         // Kind 4. True starts collection on the ThemeController and leaves its item map and
         // pending item as they are. False tears down: removals are launched only if job is
         // non-null, but the map is cleared, pending is reset to null and stopCollecting is called
         // either way, in that order.
         case 4: {
            boolean collecting = ((Boolean) arg).booleanValue();
            ThemeController controller = (ThemeController) receiver;
            MutableScatterMap items = controller.itemMap;
            if (collecting) {
               controller.startCollecting();
            } else {
               if (controller.job != null) {
                  // Launch a removal for every occupied slot of the map.
                  Object[] values = items.values;
                  // The map keeps its control bytes eight to a long in metadata, and values lines
                  // up with them slot for slot. maskHigh is the index of the last group scanned;
                  // for example, with three longs it is 1, so groups 0 and 1 are visited.
                  long[] control = items.metadata;
                  int maskHigh = control.length - 2;
                  // With fewer than two longs maskHigh is negative and no group is scanned; the
                  // pending item and the clear below still run.
                  if (maskHigh >= 0) {
                     // The index >= 0 condition does not end the loop; the loop stops at the break
                     // after the short last group or at index == maskHigh.
                     for (int index = 0; index >= 0; index++) {
                        long mask = control[index];
                        // -9187201950435737472L has the high bit of each of the eight bytes set.
                        // The masked expression equals it only when every byte has its high bit
                        // set and its lowest bit clear. A group is therefore skipped whole unless
                        // at least one byte breaks that pattern, and any byte below 128 does.
                        if ((~mask << 7 & mask & -9187201950435737472L) != -9187201950435737472L) {
                           // This is the number of slots to read in the group. For index below
                           // maskHigh, index - maskHigh is negative, its complement is
                           // non-negative and the shift gives 0, so 8 slots. At index == maskHigh
                           // the complement is -1, the shift gives 1, so 7 slots.
                           int resultLow = 8 - ((~(index - maskHigh)) >>> 31);
                           for (int i = 0; i < resultLow; i++) {
                              // Only bytes below 128 are taken as holding a value, found at (index
                              // << 3) + i; for example, index 2 and i 3 give slot 19.
                              if ((mask & 255) < 128) {
                                 ThemeItem removedItem = (ThemeItem) values[(index << 3) + i];
                                 // Each removal coroutine is given the item itself, so the
                                 // items.clear below does not take the item away from a block that
                                 // has not run yet. Byte 0 is passed for map items and byte 1 for
                                 // the pending item.
                                 BuildersKt.launch(controller.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RemoveItemBlock(controller, removedItem, null, (byte) 0));
                              }
                              // Shifts the next control byte into the low eight bits.
                              mask >>= 8;
                           }
                           // Only the last group reads 7 slots, so this break fires there; groups
                           // of 8 continue.
                           if (resultLow != 8) {
                              break;
                           }
                        }
                        if (index == maskHigh) {
                           break;
                        }
                     }
                  }
                  // The pending item is removed after the map items, and only when job is
                  // non-null.
                  ThemeItem pending = controller.pending;
                  if (pending != null) {
                     BuildersKt.launch(controller.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RemoveItemBlock(controller, pending, null, (byte) 1));
                  }
               }
               // Runs whether or not job was set, so with no job the items are dropped without any
               // removal coroutine.
               items.clear();
               controller.pending = null;
               controller.stopCollecting();
            }
            return result;
         }
         // Kind 5 selects the first source in the current state's sources whose id equals key. A
         // missing id changes nothing.
         case 5: {
            String key = (String) arg;
            key.getClass();
            ThemeStore themeStore = (ThemeStore) receiver;
            themeStore.getClass();
            md5 state = themeStore.state;
            Object found = null;
            Iterator iterator = ((ThemeStoreState) state.getValue()).sources.iterator();
            while (iterator.hasNext()) {
               Object candidate = iterator.next();
               if (((ThemeSource) candidate).id.equals(key)) {
                  found = candidate;
                  break;
               }
            }
            ThemeSource source = (ThemeSource) found;
            // With no match, the state is left as it is and reload is not called.
            if (source != null) {
               while (true) {
                  Object current = state.getValue();
                  // 32379 is 32767 minus 388 and clears bits 2, 7 and 8. Position 2 carries
                  // source.id, and positions 7 and 8 carry two nulls, which this mask marks the
                  // same way as the id.
                  if (state.h(current, ThemeStoreState.copy((ThemeStoreState) current, null, null, source.id, null, false, false, null, null, null, false, false, null, null, null, 32379))) {
                     break;
                  }
               }
               // reload runs only after the loop has ended, that is after h has returned true for
               // the new state.
               themeStore.reload();
            }
            return result;
         }
         // Kind 6 changes the upload source. The raw argument must be non-null. The work below
         // happens only when the normalized form is non-null, the source list is non-empty and
         // some source has exactly that id.
         case 6: {
            String rawSourceId = (String) arg;
            rawSourceId.getClass();
            ThemeStore themeStore = (ThemeStore) receiver;
            themeStore.getClass();
            md5 state = themeStore.state;
            List sources = ((ThemeStoreState) state.getValue()).sources;
            SourceIdCompanion companion = SourceId.Companion;
            // Everything below uses the normalized id, never the raw id. A null result ends the
            // action.
            String sourceId = SourceIds.normalize(rawSourceId);
            // An empty source list skips everything, so nothing is stored and the state is not
            // touched.
            if (sourceId != null && (sources == null || !sources.isEmpty())) {
               boolean known = false;
               // Linear scan with equals against the normalized id; the raw id is never compared.
               Iterator iterator = sources.iterator();
               while (iterator.hasNext()) {
                  if (((ThemeSource) iterator.next()).id.equals(sourceId)) {
                     known = true;
                     break;
                  }
               }
               if (known) {
                  ThemeSource defaultSource = null;
                  // The first source with isDefault set is taken as the default; any later ones
                  // are ignored.
                  Iterator defaultIterator = sources.iterator();
                  while (defaultIterator.hasNext()) {
                     ThemeSource candidate = (ThemeSource) defaultIterator.next();
                     if (candidate.isDefault) {
                        defaultSource = candidate;
                        break;
                     }
                  }
                  // With no default source, defaultId is null, equals returns false, and every
                  // known id is stored as itself. For example, if the first default source has id
                  // "b", choosing "b" stores "" and choosing "c" stores "c".
                  Object defaultId = defaultSource != null ? defaultSource.id : null;
                  SettingsStore settings = themeStore.settings;
                  // The default source is stored as an empty value.
                  String stored = sourceId.equals(defaultId) ? "" : sourceId;
                  SharedPreferences preferences = settings.getPreferences();
                  preferences.getClass();
                  // A fresh editor is opened from the settings preferences. apply is called after
                  // the single putString, and the state loop starts only after apply has been
                  // called.
                  SharedPreferences.Editor editor = preferences.edit();
                  // The stored string is trimmed first, while the state receives
                  // sourceId unchanged.
                  editor.putString("theme_store_upload_source", StringsKt.trim(stored).toString());
                  editor.apply();
                  while (true) {
                     Object current = state.getValue();
                     // 32759 is 32767 minus 8, so it clears only bit 3, the position that carries
                     // sourceId.
                     if (state.h(current, ThemeStoreState.copy((ThemeStoreState) current, null, null, null, sourceId, false, false, null, null, null, false, false, null, null, null, 32759))) {
                        break;
                     }
                  }
               }
            }
            return result;
         }
         // Kinds 7 and 8 share this branch and behave the same way.
         case 7:
         case 8: {
            ScaleRequest request = (ScaleRequest) arg;
            request.getClass();
            SettingsState settingsState = (SettingsState) receiver;
            settingsState.getClass();
            // The ScaleRequest goes to an UpdateBlock built with byte 29 and launched on the view
            // model scope of settingsState. invoke returns Unit without waiting for that coroutine
            // to finish.
            BuildersKt.launch(ViewModelKt.getViewModelScope(settingsState), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateBlock(settingsState, request, null, (byte) 29));
            return result;
         }
         // Kinds 9 to 15 call a typed setter on the store, then run the same flow loop.
         case 9: {
            boolean colorBool = ((Boolean) arg).booleanValue();
            SettingsState settingsState = (SettingsState) receiver;
            settingsState.store.setAutoColorEnabled(colorBool);
            while (true) {
               md5 flow = settingsState.flow;
               Object current = flow.getValue();
               SettingsData data = (SettingsData) current;
               // -524289 clears bit 19, the position of colorBool.
               if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, colorBool, false, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -524289, -1, -1, 63))) {
                  break;
               }
            }
            return result;
         }
         case 10: {
            boolean colorFollow = ((Boolean) arg).booleanValue();
            SettingsState settingsState = (SettingsState) receiver;
            settingsState.store.setColorFollow(colorFollow);
            while (true) {
               md5 flow = settingsState.flow;
               Object current = flow.getValue();
               SettingsData data = (SettingsData) current;
               // -1048577 clears bit 20, where colorFollow is passed.
               if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, colorFollow, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -1048577, -1, -1, 63))) {
                  break;
               }
            }
            return result;
         }
         case 11: {
            boolean blurBool = ((Boolean) arg).booleanValue();
            SettingsState settingsState = (SettingsState) receiver;
            settingsState.store.setBlurEnabled(blurBool);
            while (true) {
               md5 flow = settingsState.flow;
               Object current = flow.getValue();
               SettingsData data = (SettingsData) current;
               // -2097153 clears bit 21, the position of blurBool.
               if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, blurBool, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -2097153, -1, -1, 63))) {
                  break;
               }
            }
            return result;
         }
         case 12: {
            boolean bool2 = ((Boolean) arg).booleanValue();
            SettingsState settingsState = (SettingsState) receiver;
            settingsState.store.setReduceMotion(bool2);
            while (true) {
               md5 flow = settingsState.flow;
               Object current = flow.getValue();
               SettingsData data = (SettingsData) current;
               // -32769 clears bit 15, where bool2 is passed; this setting comes before the color
               // flags in argument order.
               if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, bool2, 0, false, false, false, false, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -32769, -1, -1, 63))) {
                  break;
               }
            }
            return result;
         }
         case 13: {
            int key = ((Number) arg).intValue();
            SettingsState settingsState = (SettingsState) receiver;
            // The store gets the raw key, while the flow gets the key coerced into 0..2, so the two values
            // are not guaranteed to be equal.
            settingsState.store.setCornerRadius(key);
            while (true) {
               md5 flow = settingsState.flow;
               Object current = flow.getValue();
               SettingsData data = (SettingsData) current;
               // -65537 clears bit 16, the position of the coerced value. For example, a key of 5
               // stores 5 but puts 2 in the flow, and -1 stores -1 but puts 0; keys 0, 1 and 2
               // reach both unchanged.
               if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, RangesKt.coerceIn(key, 0, 2), false, false, false, false, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -65537, -1, -1, 63))) {
                  break;
               }
            }
            return result;
         }
         case 14: {
            float blurRadius = ((Number) arg).floatValue();
            SettingsState settingsState = (SettingsState) receiver;
            settingsState.store.setBlurRadius(blurRadius);
            while (true) {
               md5 flow = settingsState.flow;
               Object current = flow.getValue();
               SettingsData data = (SettingsData) current;
               // The float reaches both store and flow as given, with no range check. -4194305
               // clears bit 22, the position of blurRadius.
               if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, false, blurRadius, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -4194305, -1, -1, 63))) {
                  break;
               }
            }
            return result;
         }
         case 15: {
            int bottomBarStyle = ((Number) arg).intValue();
            SettingsState settingsState = (SettingsState) receiver;
            settingsState.store.setBottomBarStyle(bottomBarStyle);
            while (true) {
               md5 flow = settingsState.flow;
               Object current = flow.getValue();
               SettingsData data = (SettingsData) current;
               // -8388609 clears bit 23, where bottomBarStyle is passed. No coercion is applied
               // here, unlike the corner radius in kind 13.
               if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, bottomBarStyle, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -8388609, -1, -1, 63))) {
                  break;
               }
            }
            return result;
         }
         // Kinds 16 and 17 write through PreferenceWriter under a fixed key instead of a typed
         // store setter.
         case 16: {
            boolean showFingerprint = ((Boolean) arg).booleanValue();
            SettingsState settingsState = (SettingsState) receiver;
            PreferenceWriter.putBoolean(settingsState.store, "show_fingerprint", showFingerprint);
            while (true) {
               md5 flow = settingsState.flow;
               Object current = flow.getValue();
               SettingsData data = (SettingsData) current;
               // -33554433 clears bit 25, the position of showFingerprint.
               if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, 0, false, showFingerprint, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -33554433, -1, -1, 63))) {
                  break;
               }
            }
            return result;
         }
         case 17: {
            boolean suppressBool = ((Boolean) arg).booleanValue();
            SettingsState settingsState = (SettingsState) receiver;
            PreferenceWriter.putBoolean(settingsState.store, "hide_home_warnings", suppressBool);
            while (true) {
               md5 flow = settingsState.flow;
               Object current = flow.getValue();
               SettingsData data = (SettingsData) current;
               // -67108865 clears bit 26, where suppressBool is passed after being stored under
               // "hide_home_warnings".
               if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, 0, false, false, suppressBool, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -67108865, -1, -1, 63))) {
                  break;
               }
            }
            return result;
         }
         // Kinds 18 to 27 are handled by the private methods above; each returns Unit, which
         // invoke passes back unchanged.
         case 18:
            return applyUiScale(arg);
         case 19:
            return setAiHomeCardVisible(arg);
         case 20:
            return setBackgroundAppearanceExpanded(arg);
         case 21:
            return setBackgroundSectionExpanded(arg);
         case 22:
            return setThemePackageSectionExpanded(arg);
         case 23:
            return setAppearanceSectionExpanded(arg);
         case 24:
            return setHomeCardSectionExpanded(arg);
         case 25:
            return setColorsSectionExpanded(arg);
         case 26:
            return setBottomBarSectionExpanded(arg);
         case 27:
            return setInteractionSectionExpanded(arg);
         // Kind 28 sets the dark mode flag and derives a mode from the stored one, through the
         // DarkModeState that DarkModeResolver returns for it.
         case 28: {
            boolean darkFlag = ((Boolean) arg).booleanValue();
            SettingsState settingsState = (SettingsState) receiver;
            int previousMode = settingsState.store.getThemeMode();
            DarkModeState.Companion.getClass();
            DarkModeState currentDarkState = DarkModeResolver.resolve(previousMode);
            // Let P be the mode read through getThemeMode. With the flag true, a supported state
            // keeps P and an unsupported one uses enabledValue(). With the flag false, a supported
            // state uses disabledValue() and an unsupported one keeps P.
            int nextMode = darkFlag ? (currentDarkState.isSupported() ? previousMode : currentDarkState.enabledValue()) : (currentDarkState.isSupported() ? currentDarkState.disabledValue() : previousMode);
            // The flag is stored before the mode, and both are stored before the flow loop.
            settingsState.store.setDarkModeFlag(darkFlag);
            settingsState.store.setUiMode(nextMode);
            while (true) {
               md5 flow = settingsState.flow;
               Object current = flow.getValue();
               SettingsData data = (SettingsData) current;
               // -1537 clears bits 9 and 10 (512 and 1024), the positions of nextMode and
               // darkFlag. This makes it the only SettingsData copy in this class that passes two
               // values.
               if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, nextMode, darkFlag, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, false, false, false, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -1537, -1, -1, 63))) {
                  break;
               }
            }
            return result;
         }
         // Any kind not listed above, including negative bytes, lands here. It stores the flag
         // under "details_section_expanded" and then passes it to the flow.
         default: {
            boolean detailsBool = ((Boolean) arg).booleanValue();
            SettingsState settingsState = (SettingsState) receiver;
            PreferenceWriter.putBoolean(settingsState.store, "details_section_expanded", detailsBool);
            while (true) {
               md5 flow = settingsState.flow;
               Object current = flow.getValue();
               SettingsData data = (SettingsData) current;
               // -33 clears bit 5 of the third mask, position 69, where detailsBool is passed.
               if (flow.h(current, SettingsData.copy(data, null, null, false, false, false, false, false, null, false, 0, false, 0, null, null, false, false, 0, false, false, false, false, false, 0.0F, 0, false, false, false, false, null, 0, false, null, false, null, false, null, false, null, false, null, false, false, null, false, null, false, false, false, false, false, null, false, null, 0L, false, null, false, false, 0, 0, 0, false, false, false, false, false, false, false, false, detailsBool, null, null, null, null, null, null, null, false, false, null, null, null, null, 0.0F, 0.0F, 0.0F, null, false, null, false, false, false, false, false, 0, null, false, false, null, null, -1, -1, -33, 63))) {
                  break;
               }
            }
            return result;
         }
      }
   }
}
