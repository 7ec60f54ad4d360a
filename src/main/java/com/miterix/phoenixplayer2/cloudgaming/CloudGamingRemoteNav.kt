/*
 * Holds a JavaScript snippet that, once run in a page, lets the app steer that page with
 * remote-control keys, and builds the one-line calls that feed keys to it. The snippet installs a
 * single global key handler, `window.__fbStreamRemoteKey`, which sends synthetic keyboard events
 * to the focused element and does spatial focus movement when the page ignores arrows. It also
 * starts a watcher that reports to `AppInterface.setNativeOverlayActive` whether a dialog is open.
 * The script must be run before any string from `buildKeyCall` does anything.
 */
package com.miterix.phoenixplayer2.cloudgaming

internal object CloudGamingRemoteNav {

    /**
     * Running the script twice is harmless, because it returns at once if the global handler
     * already exists. Arrow moves pick, among visible focusables whose center lies more than 8px
     * that way, the lowest score of 4 × the main-axis distance plus the cross-axis distance. For
     * ArrowRight, a button 100px right and 30px down scores 430, while one 50px right and 150px
     * down scores 350 and wins. The dialog watcher waits 150ms after a burst of mutations and
     * reports only when the open state changes.
     */
    const val INSTALL_SCRIPT = """
(function () {
  if (window.__fbStreamRemoteKey) return;
  var selector = 'a[href],button:not([disabled]),input:not([disabled]),select:not([disabled]),textarea:not([disabled]),[role="button"],[role="link"],[tabindex]:not([tabindex="-1"])';

  function isVisible(el) {
    if (!el || !el.getBoundingClientRect) return false;
    var rect = el.getBoundingClientRect();
    var style = window.getComputedStyle(el);
    return rect.width > 1 && rect.height > 1 &&
      style.display !== "none" &&
      style.visibility !== "hidden" &&
      style.pointerEvents !== "none";
  }

  function focusables() {
    return Array.prototype.slice.call(document.querySelectorAll(selector)).filter(isVisible);
  }

  function center(rect) {
    return { x: rect.left + rect.width / 2, y: rect.top + rect.height / 2 };
  }

  function ensureFocus() {
    var active = document.activeElement;
    if (active && active !== document.body && active !== document.documentElement && isVisible(active)) {
      return active;
    }
    var items = focusables();
    if (items.length > 0) {
      items[0].focus({ preventScroll: false });
      return items[0];
    }
    return document.body || document.documentElement;
  }

  function moveFocus(direction) {
    var items = focusables();
    if (items.length === 0) return;
    var active = document.activeElement;
    if (!active || !isVisible(active)) {
      items[0].focus({ preventScroll: false });
      return;
    }
    var origin = center(active.getBoundingClientRect());
    var best = null;
    var bestScore = Number.POSITIVE_INFINITY;
    items.forEach(function (candidate) {
      if (candidate === active) return;
      var rect = candidate.getBoundingClientRect();
      var point = center(rect);
      var dx = point.x - origin.x;
      var dy = point.y - origin.y;
      var primary;
      var secondary;
      if (direction === "ArrowRight") {
        if (dx <= 8) return;
        primary = dx; secondary = Math.abs(dy);
      } else if (direction === "ArrowLeft") {
        if (dx >= -8) return;
        primary = Math.abs(dx); secondary = Math.abs(dy);
      } else if (direction === "ArrowDown") {
        if (dy <= 8) return;
        primary = dy; secondary = Math.abs(dx);
      } else if (direction === "ArrowUp") {
        if (dy >= -8) return;
        primary = Math.abs(dy); secondary = Math.abs(dx);
      } else return;
      var score = primary * 4 + secondary;
      if (score < bestScore) { bestScore = score; best = candidate; }
    });
    if (best) {
      best.focus({ preventScroll: true });
      best.scrollIntoView({ block: "nearest", inline: "nearest" });
    }
  }

  // Hide the native exit (X) button while a Better xCloud / Xbox dialog is open, so it no
  // longer overlaps the dialog's own close button (which used to quit the whole app).
  if (!window.__fbStreamOverlayWatch) {
    window.__fbStreamOverlayWatch = true;
    var overlayState = null;
    var overlayPending = false;
    var overlayOpen = function () {
      var bxDialog = document.querySelector('.bx-navigation-dialog-overlay:not(.bx-gone)');
      if (bxDialog) return true;
      var guide = document.querySelector('#gamepass-dialog-root [role="dialog"]');
      if (guide) {
        var rect = guide.getBoundingClientRect();
        if (rect.width > 1 && rect.height > 1) return true;
      }
      return false;
    };
    var overlayReport = function () {
      overlayPending = false;
      var open = overlayOpen();
      if (open === overlayState) return;
      overlayState = open;
      try {
        if (window.AppInterface && window.AppInterface.setNativeOverlayActive) {
          window.AppInterface.setNativeOverlayActive(open);
        }
      } catch (ignored) {}
    };
    var overlaySchedule = function () {
      if (overlayPending) return;
      overlayPending = true;
      setTimeout(overlayReport, 150);
    };
    try {
      var overlayObserver = new MutationObserver(overlaySchedule);
      overlayObserver.observe(document.documentElement, {
        childList: true,
        subtree: true,
        attributes: true,
        attributeFilter: ["class", "style", "role"]
      });
      overlayReport();
    } catch (ignored) {}
  }

  window.__fbStreamRemoteKey = function (type, key, code, keyCode) {
    var target = ensureFocus();
    var evt = new KeyboardEvent(type, {
      key: key, code: code, keyCode: keyCode, which: keyCode,
      bubbles: true, cancelable: true, composed: true
    });
    try {
      Object.defineProperty(evt, "keyCode", { get: function () { return keyCode; } });
      Object.defineProperty(evt, "which", { get: function () { return keyCode; } });
    } catch (ignored) {}
    var before = document.activeElement;
    target.dispatchEvent(evt);
    document.dispatchEvent(evt);
    if (type === "keydown" && key.indexOf("Arrow") === 0 && document.activeElement === before) {
      moveFocus(key);
    }
    if (type === "keyup" && key === "Enter") {
      var active = ensureFocus();
      if (active && typeof active.click === "function") active.click();
    }
  };
})();
"""

    /**
     * Builds a single JavaScript statement that passes one key event to the installed handler; the
     * `&&` guard turns it into a no-op on pages where the script has not run.
     */
    fun buildKeyCall(type: String, key: String, code: String, keyCode: Int): String {
        val safeKey = key.replace("'", "\\'")
        val safeCode = code.replace("'", "\\'")
        // `key` and `code` go inside single-quoted literals, so their apostrophes are escaped
        // above; `keyCode` is an Int and goes in bare.
        return "window.__fbStreamRemoteKey&&window.__fbStreamRemoteKey('$type','$safeKey','$safeCode',$keyCode);"
    }
}
