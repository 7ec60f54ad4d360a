// Stand-in for the Better xCloud script (third party, not shipped here). It does not recreate it:
// main() only sets window.BX_EXPOSED, the flag the app waits for before it hides its loading panel.
function main() {if (window.BX_EXPOSED) return;
  window.BX_EXPOSED = {};
}
main();
