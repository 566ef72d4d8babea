**FREE
// TOTALS: shows the week's totals; its source is on the client only
DSPLY 'Hours';
DSPLY 'Pay';
RETURN;
