/*
 * Ties one run to the key of its work spec id and generation.
 */
package model

import app.work.WorkKey

class RunToken(val key: WorkKey)
